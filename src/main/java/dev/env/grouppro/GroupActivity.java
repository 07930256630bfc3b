/*
 * Builds the screen where a signed-in user picks Facebook groups and saves them under a set name.
 * onCreate restores the saved token and expiry from the default SharedPreferences. It then does
 * one of three things: alerts that there is no network, signs in and stores the new token, or goes
 * straight to the getGroups task. getGroups fetches me/groups in the background and refills the
 * parallel arr_name and arr_id lists behind a multiple-choice list. create turns the checked
 * positions into database rows, and groupFolder and search open the other screens.
 */
package dev.env.grouppro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with Facebook, lists the user's groups and saves the checked ones under a set name.
 */
public class GroupActivity extends Activity {
	Facebook facebook;
	SharedPreferences pref;
	DataBaseHelpher db;
	ConnectiveCheckingActivity connection;
	ListView list;
	EditText et_name;
	/**
	 * arr_id is kept parallel to arr_name, so a checked position selects the matching id.
	 */
	ArrayList<String> arr_name = new ArrayList<String>();
	ArrayList<String> arr_id = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.grouplayout);

		db = new DataBaseHelpher(this);
		db.createDB();
		connection = new ConnectiveCheckingActivity(this);
		list = findViewById(R.id.group_list);
		et_name = findViewById(R.id.et_groupname);

		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The token and expiry are loaded before any request, so getGroups sends whatever was
		// stored; with nothing stored the token is null and the expiry 0.
		facebook.setAccessToken(pref.getString("access_token", null));
		facebook.setAccessExpires(pref.getLong("expires", 0));

		if (!connection.getConnection()) {
			connection.showalert();
		} else if (pref.getString("access_token", "").equals("")) {
			// This branch runs only with a network and an absent or empty stored token. onComplete
			// saves the new token and expiry before fetching, so later launches take the else
			// branch and skip sign-in.
			facebook.authorize(this, new String[] { "user_groups", "publish_stream" },
					new Facebook.DialogListener() {

						@Override
						public void onComplete(Bundle values) {
							pref.edit().putString("access_token", facebook.getAccessToken())
									.putLong("expires", facebook.getAccessExpires()).commit();
							new getGroups().execute();
						}
					});
		} else {
			new getGroups().execute();
		}
	}

	// Saves every checked group under the set name.
	public void create(View v) {
		String name = et_name.getText().toString();
		// Positions index arr_name, and arr_id holds the matching id at the same index. A row
		// never touched reads false. For example, checking rows 0 and 2 of four gives positions
		// [0, 2], which picks the first and third groups.
		SparseBooleanArray checked = list.getCheckedItemPositions();
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < arr_name.size(); i++) {
			if (checked.get(i)) {
				positions.add(i);
			}
		}
		// Either check failing shows the toast and returns before the database is opened, so no
		// set without a name or without groups is written.
		if (name.equals("") || positions.size() == 0) {
			Toast.makeText(this, "Please enter a name and check groups.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		db.openDB();
		// This writes one row per checked group in ascending list order, each carrying the group's
		// name, its id and the set name the rows are later looked up by.
		for (int i : positions) {
			db.insertGroups(arr_name.get(i), arr_id.get(i), name);
		}
		db.close();
		// Clearing the checks and the name leaves the screen ready for the next set.
		list.clearChoices();
		et_name.setText("");
		Toast.makeText(this, "Group created.", Toast.LENGTH_SHORT).show();
	}

	public void groupFolder(View v) {
		startActivity(new Intent(this, GroupFolderActivity.class));
	}

	public void search(View v) {
		startActivity(new Intent(this, SearchGroupActivity.class));
	}

	/**
	 * Fetches the user's groups off the UI thread. The list is rebuilt in onPostExecute.
	 */
	public class getGroups extends AsyncTask<Void, Void, String> {
		/**
		 * The dialog is created in onPreExecute and dismissed in onPostExecute; it is not
		 * cancelable, so back cannot close it before the result arrives.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(GroupActivity.this);
			dialog.setMessage("Fetching Groups");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// This runs off the UI thread and returns the response body as is; an I/O failure
				// becomes null.
				return facebook.request("me/groups", new Bundle(), "GET");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Both lists are cleared and filled in pairs so their indexes stay aligned. A null
			// result, or a body without a data array, leaves them empty and the list shows no
			// rows.
			arr_name.clear();
			arr_id.clear();
			if (result != null) {
				try {
					// Groups sit under the data key. optString tolerates a missing name or id,
					// adding an empty string instead of throwing.
					JSONArray jarray = new JSONArray(new JSONObject(result).optString("data"));
					for (int i = 0; i < jarray.length(); ++i) {
						arr_name.add(jarray.getJSONObject(i).optString("name"));
						arr_id.add(jarray.getJSONObject(i).optString("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A new adapter is set on each fetch; a checked position maps to an id through the
			// index shared with arr_id.
			list.setAdapter(new ArrayAdapter<String>(GroupActivity.this,
					android.R.layout.simple_list_item_multiple_choice, arr_name));
		}
	}
}
