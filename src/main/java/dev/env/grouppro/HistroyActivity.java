/*
 * Shows the message history kept in the local database for the group named in the launching
 * intent, and lets the user swipe entries away. onCreate copies each row's message and its
 * msg_result JSON into three parallel lists that share positions; the adapter edits arr_history,
 * while arr_deletehistory and arr_ids change only when a dismissal is discarded rather than
 * undone. A discard sends one delete request through the Facebook client for each id found in the
 * row's JSON, using the background task, then removes the row from the database. The file helpers
 * write and read a comma-joined history text file on external storage.
 */
package dev.env.grouppro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HistroyActivity extends Activity {
	ArrayList<String> arr_history = new ArrayList<String>();
	ArrayAdapter<String> aa;
	/**
	 * Opened and closed around each use, both in onCreate and in discard.
	 */
	DataBaseHelpher db;
	ArrayList<String> arr_deletehistory = new ArrayList<String>();
	ArrayList<String> arr_ids = new ArrayList<String>();
	Facebook facebook;
	public String access_token;
	public long expires;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.histroylayout);

		db = new DataBaseHelpher(this);

		// The client takes the token and expiry saved in default preferences; when none is saved
		// the token is null and the expiry is 0.
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		access_token = pref.getString("access_token", null);
		expires = pref.getLong("expires", 0);
		facebook.setAccessToken(access_token);
		facebook.setAccessExpires(expires);

		TextView title = findViewById(R.id.group_histroytitle);

		title.setText(getIntent().getStringExtra("name") + " Histroy");
		ListView list = findViewById(R.id.gfhistroy_list);
		// With SINGLE_UNDO only the latest dismissal can be undone; discard() runs for it once the
		// undo option is gone, which the auto-hide delay below shortens.
		SwipeDismissList swipelist = new SwipeDismissList(list, callback,
				SwipeDismissList.UndoMode.SINGLE_UNDO);
		swipelist.setAutoHideDelay(200);

		swipelist.setRequireTouchBeforeDismiss(true);
		swipelist.setSwipeDirection(SwipeDismissList.SwipeDirection.START);

		db.openDB();
		Cursor c = db.getMessageHistroy(getIntent().getStringExtra("name"));

		// All three lists are filled in the same order, so index i in each refers to the same
		// database row.
		if (c.moveToFirst()) {
			do {
				arr_history.add(c.getString(c.getColumnIndex("message")));
				arr_deletehistory
						.add(c.getString(c.getColumnIndex("message")));
				// This text is later parsed as a JSON array of objects carrying "id" or "post_id".
				arr_ids.add(c.getString(c.getColumnIndex("msg_result")));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		// With no rows a dialog that cannot be cancelled appears, and its only button finishes the
		// activity.
		if (arr_history.size() == 0) {
			alert();
		}
		aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arr_history);

		list.setAdapter(aa);
		Log.i("arr_ids", arr_ids.toString());

	}

	SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {
		public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {

			// The adapter is built on arr_history, so removing here also shrinks that list; the
			// other two lists keep the entry until discard.
			final String deleteItem = aa.getItem(position);
			aa.remove(deleteItem);

			return new SwipeDismissList.Undoable() {

				@Override
				public void undo() {
					// Reinserting at the same position keeps arr_history aligned with the
					// untouched parallel lists.
					aa.insert(deleteItem, position);

				}

				@Override
				public void discard() {
					super.discard();

					Log.i("arr_histroy", arr_history.toString());

					// position still indexes the dismissed row in arr_deletehistory and arr_ids,
					// which have not been shortened yet.
					String data = arr_deletehistory.get(position);
					arr_deletehistory.remove(position);

					Log.i("arr_data", data);

					JSONArray array;
					try {
						array = new JSONArray(arr_ids.get(position));

						Log.i("array", array + "");
						for (int i = 0; i < array.length(); i++) {
							// ids without an underscore fail here and fall
							// back to the entry's "post_id"
							try {
								String id = array.getJSONObject(i).optString(
										"id");

								String sub = id.substring(0, id.indexOf("_"));

								if (sub != null) {
									new deleteMessage().execute(array
											.getJSONObject(i).optString("id"));
								}

							} catch (Exception e) {
								new deleteMessage().execute(array
										.getJSONObject(i).optString("post_id"));
							}
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// The row is deleted by its msg_result text, so the arr_ids entry is removed
					// only afterwards.
					db.openDB();
					db.deleteHistroy(arr_ids.get(position));
					db.close();
					arr_ids.remove(position);

				}

			};

		}
	};

	/**
	 * Deletes any old file, then appends each entry followed by a comma, so ["a","b"] is written
	 * as "a,b,". The FBGroup folder is not created here, and an IOException is only logged.
	 */
	public void writeHistory(ArrayList<String> arrayList) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/FBGroup/history.txt");
		file.delete();
		FileWriter writer;
		try {
			writer = new FileWriter(Environment.getExternalStorageDirectory()
					+ "/FBGroup/history.txt", true);

			for (int i = 0; i < arrayList.size(); ++i) {
				writer.write(arrayList.get(i) + ",");

			}
			writer.flush();
			writer.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Each execution sends one delete for the id passed as its only parameter; the response is
	 * kept only for logging and the task returns null.
	 */
	public class deleteMessage extends AsyncTask<String, Void, String> {
		String result;

		@Override
		protected String doInBackground(String... params) {
			try {

				String del_id = params[0];

				Log.i("del_id", del_id);
				Bundle param = new Bundle();
				// The delete is sent as a POST with a method=delete parameter.
				param.putString("method", "delete");
				result = facebook.request(del_id, param, "POST");

				Log.i("result", result);

			} catch (Exception ex) {

				ex.printStackTrace();
			}

			return null;
		}

	}

	public void alert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("No History!");
		alert.setMessage("Please Post Message.");
		alert.setCancelable(false);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alert.create().show();
	}

	/**
	 * Joins all lines with no separator between them; if the file is missing the error is logged
	 * and an empty string is returned.
	 */
	public String getHistroy() {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(
					Environment.getExternalStorageDirectory()
							+ "/FBGroup/history.txt"));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);

			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return text.toString();
	}

}
