/*
 * Answers whether the device has a connected active network, and shows a dismiss-only alert saying
 * there is none; callers such as GroupActivity.onCreate call getConnection first and call
 * showalert only when it returns false.
 */
package dev.env.grouppro;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the device's network before a Facebook call, and tells the user when there is none.
 */
public class ConnectiveCheckingActivity {
	Context context;

	public ConnectiveCheckingActivity(Context context) {
		this.context = context;
	}

	public boolean getConnection() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the result is null, and the check short-circuits to
		// false.
		return info != null && info.isConnected();
	}

	public void showalert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("No Internet Connection");
		alert.setMessage("Please check your internet connection.");
		alert.setPositiveButton("Ok", null);
		alert.create().show();
	}
}
