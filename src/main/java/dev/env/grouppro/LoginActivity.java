/*
 * Entry screen: when a non-empty access token is already saved it opens GroupActivity at once and
 * finishes. Otherwise the button opens GroupActivity only if the connection check passes, and
 * shows that checker's alert when it does not.
 */
package dev.env.grouppro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class LoginActivity extends Activity {
	ConnectiveCheckingActivity connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loginlayout);

		connection = new ConnectiveCheckingActivity(this);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// A missing token defaults to "", so an absent token and an empty one are treated the
		// same.
		if (!pref.getString("access_token", "").equals("")) {
			startActivity(new Intent(this, GroupActivity.class));
			finish();
		}
		Button login = findViewById(R.id.connectWithFbButton);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (connection.getConnection()) {
					startActivity(new Intent(LoginActivity.this,
							GroupActivity.class));
					finish();

				} else {
					connection.showalert();
				}

			}
		});
	}
}
