/*
 * Searches Facebook groups by name and lists the results; tapping a result opens WebViewActivity
 * with that group's id. The editor action handler checks connectivity and a non-empty query, hides
 * the keyboard and starts getGroups with the URL-encoded text. getGroups shows a progress dialog
 * that cannot be cancelled, fetches the search endpoint on a background thread, and on the UI
 * thread refills arr_name and arr_id together, so a list position maps to the id at the same
 * index.
 */
package dev.env.grouppro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupActivity extends Activity {
	EditText search;
	String str_search;
	ListView list;
	/**
	 * Parallel to arr_id: the name shown at a position belongs to the id stored at that same
	 * index.
	 */
	ArrayList<String> arr_name = new ArrayList<String>();
	ArrayList<String> arr_id = new ArrayList<String>();
	SharedPreferences pref;
	ConnectiveCheckingActivity connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.searchgrouplayout);

		connection = new ConnectiveCheckingActivity(this);

		search = findViewById(R.id.et_search);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		list = findViewById(R.id.grouplist);

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				str_search = search.getText().toString();

				// Every editor action is consumed by returning true, including ones that only show
				// the toast or the connection alert.
				if (connection.getConnection()) {
					if (!str_search.equals("")) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						// The query is encoded for the URL, so "open source" is sent as
						// "open%20source" and "C#" as "C%23".
						new getGroups().execute(Uri.encode(str_search));
					} else {
						Toast.makeText(SearchGroupActivity.this,
								"Please enter group for search.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					connection.showalert();
				}

				return true;
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(SearchGroupActivity.this,
						WebViewActivity.class).putExtra("id",
						arr_id.get(position)));
			}
		});
	}

	public class getGroups extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SearchGroupActivity.this);
			dialog.setMessage("Search Group");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			String url = System.getProperty("graph.url", "https://graph.facebook.com/") + "search?q=" + params[0]
					+ "&type=group&access_token="
					+ pref.getString("access_token", "");

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			try {

				HttpResponse response = client.execute(get);

				HttpEntity entity = response.getEntity();

				result = EntityUtils.toString(entity);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Shutdown runs after success or failure; after a failure result stays null.
			client.getConnectionManager().shutdown();

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.dismiss();
			// Both lists are cleared first, so a failed or unparsable response leaves the list
			// empty instead of showing the previous search.
			arr_name.clear();
			arr_id.clear();
			if (result != null) {
				try {
					JSONObject jobject = new JSONObject(result);
					// A missing "data" field yields an empty string, which fails to parse; the
					// exception is logged and an empty list is shown.
					JSONArray jarray = new JSONArray(jobject.optString("data"));

					for (int i = 0; i < jarray.length(); ++i) {
						// optString returns "" for a missing name or id, so both lists always grow
						// together and stay the same length.
						arr_name.add(jarray.getJSONObject(i).optString("name"));
						arr_id.add(jarray.getJSONObject(i).optString("id"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// A fresh adapter is set on every completed search, replacing the previous one.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					SearchGroupActivity.this,
					android.R.layout.simple_list_item_1, arr_name);
			list.setAdapter(adapter);

		}
	}
}
