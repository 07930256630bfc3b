/*
 * Shows the Facebook groups saved under one named collection, posts one message, link or photo to
 * all of them, and tallies likes and comments on earlier posts. onCreate loads group names and ids
 * from DataBaseHelpher into two parallel lists drawn by customList, reads the responses of past
 * posts from the history table, and starts one likes and one comments task per past post id. Those
 * tasks fill hmap_likes and hmap_comments, keyed by group id, and refresh the adapter. The post
 * dialog starts postMessage, which sends one Bundle to each group id and then saves the responses
 * to the database and history.txt. A swiped row is removed from both lists at once and deleted
 * from the database only when its undo is discarded.
 */
package dev.env.grouppro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import de.timroes.swipetodismiss.SwipeDismissList;
import de.timroes.swipetodismiss.SwipeDismissList.OnDismissCallback;
import de.timroes.swipetodismiss.SwipeDismissList.UndoMode;
import de.timroes.swipetodismiss.SwipeDismissList.Undoable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPostActivity extends Activity {

	/**
	 * retval is the collection name from the "value" extra, used as the key for getGroups,
	 * getHistroy and deleteGroup; deleteItem holds the name of the last swiped row until its undo
	 * is discarded.
	 */
	String access_token, retval,deleteItem;
	Facebook facebook;
	SharedPreferences pref;
	DataBaseHelpher db;
	/**
	 * arr_group and arr_groupids are parallel, so index i of each describes the same row; arr_ids
	 * holds post ids read from history, and arr_result holds the raw responses of the post in
	 * progress.
	 */
	ArrayList<String> arr_group = new ArrayList<String>(), arr_deletegroup = new ArrayList<String>(),
			arr_id = new ArrayList<String>(), arr_result = new ArrayList<String>(),
			arr_removegroup = new ArrayList<String>(),arr_ids = new ArrayList<String>(),arr_groupids = new ArrayList<String>();
	/**
	 * Keyed by group id, the part of a post id before "_", with decimal count strings as values.
	 */
	HashMap<String, String> hmap_likes = new HashMap<String, String>(),hmap_comments = new HashMap<String, String>();
	ProgressDialog dialog;
	long expires;
	/**
	 * File path of the image chosen in onActivityResult; the empty string means a text post, and
	 * it is reset after each post.
	 */
	String picture = "";
	ConnectiveCheckingActivity connection;
	InterstitialAd interstialAd;
	customList adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.grouppostlayout);

		db = new DataBaseHelpher(this);
		connection = new ConnectiveCheckingActivity(this);

		interstialAd = new InterstitialAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest request = new AdRequest();
		interstialAd.loadAd(request);
		//facebook sdk
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Both values are read before any request, so a token never stored leaves the client with
		// a null token.
		access_token = pref.getString("access_token", null);
		expires = pref.getLong("expires", 0);
		facebook.setAccessToken(access_token);
		facebook.setAccessExpires(expires);
		TextView title = findViewById(R.id.group_title);
		title.setText(getIntent().getStringExtra("value"));

		retval =  getIntent().getStringExtra("value");
		db.openDB();
		Cursor c = db.getGroups(retval);
		// An empty cursor makes moveToFirst return false, leaving both lists empty and the list
		// blank.
		if(c.moveToFirst()){
			do{
				arr_group.add(c.getString(c.getColumnIndex("fb_groups")));
				arr_deletegroup.add(c.getString(c.getColumnIndex("fb_groups")));
				arr_groupids.add(c.getString(c.getColumnIndex("fb_ids")));
			}while(c.moveToNext());
		}
		c.close();
		db.close();

		Log.i("groups: ", arr_group.toString()+" ids: "+arr_groupids.toString());
		ListView list = findViewById(R.id.gfpost_list);
		// callback is a field initializer, so it already exists when onCreate runs.
		SwipeDismissList swipeList = new SwipeDismissList(list,callback, UndoMode.SINGLE_UNDO);
		swipeList.setSwipeDirection(SwipeDismissList.SwipeDirection.START);
		swipeList.setAutoHideDelay(200);
		swipeList.setRequireTouchBeforeDismiss(true);
		adapter = new customList();
		list.setAdapter(adapter);

		list.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes arr_groupids, which swipes and undos keep aligned with the
				// names shown.
				startActivity(new Intent(GroupPostActivity.this,WebViewActivity.class)
				.putExtra("id", arr_groupids.get(position)));
				
			}
		});

		db.openDB();
		ArrayList<String> arr_results = db.getHistroy(retval);
		for(int i=0;i<arr_results.size();i++){
			try {
				// Each history row holds arr_result.toString(), which parses as a JSON array when
				// every response is a JSON object; each object's "id" is a post id, and a row that
				// does not parse is skipped.
				JSONArray array = new JSONArray(arr_results.get(i));
				for(int j=0;j<array.length();j++){
					arr_ids.add(array.getJSONObject(j).optString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.close();

		if(connection.getConnection()){
			// The progress dialog is shown only when there are ids to fetch, because only a
			// comments task dismisses it.
			if(arr_ids.size()>0){
				dialog = new ProgressDialog(GroupPostActivity.this);
				dialog.setMessage("Fetching Data");
				dialog.setCancelable(false);
				dialog.show();
			}
			for(int i=0;i<arr_ids.size();i++){
				new likes().execute(arr_ids.get(i));
				// The second argument is a 1-based index; with 3 ids the comments task given "3"
				// dismisses the dialog when it finishes.
				new comments().execute(arr_ids.get(i),String.valueOf(i+1));
			}
			
		}
		
	}

	// on button click
	public void post(View v) {
		//show post dialog
		if(connection.getConnection()){
			alert();
		}else{
			connection.showalert();
		}
	}

	public void histroy(View v) {
		startActivity(new Intent(this,HistroyActivity.class)
		.putExtra("name", getIntent().getStringExtra("value")));
	}
	
	
//Create Dialog Box for posting to multiple Facebook Group	
	public void alert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(GroupPostActivity.this);
		alert.setCancelable(false);

		View v = getLayoutInflater().inflate(R.layout.postcustomlayout, null);
		alert.setView(v);

		arr_id.clear();
		final EditText et_title = v.findViewById(R.id.et_post);
		final EditText et_link = v.findViewById(R.id.et_link);
		ImageView attach = v.findViewById(R.id.post_attach);
		attach.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(i, 1);
			}
		});

		alert.setPositiveButton("Post", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// params[0] is the message and params[1] the link; picture is read from the field
				// when the task runs, not now.
				new postMessage().execute(et_title.getText().toString(), et_link.getText().toString());
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		alert.create().show();
	}
	
	
	//Get Image Path
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves any earlier picture in place.
		if(requestCode==1 && resultCode==RESULT_OK){
			Uri uri = data.getData();
			String []coloumPath = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(uri,coloumPath, null, null, null);
			cursor.moveToFirst();
			// The MediaStore DATA column gives a file path that BitmapFactory.decodeFile later
			// reads.
			picture = cursor.getString(cursor.getColumnIndex(coloumPath[0]));
			cursor.close();
			// A provider that gives no file path leaves the post without an image.
			if(picture==null){
				picture = "";
				Toast.makeText(this, "This image cannot be attached.", Toast.LENGTH_SHORT).show();
			}
			Log.i("data", picture);
		}
	}


	// read group from group.txt
	public String readGroup() {
		// Lines are joined without separators; a missing file gives an empty string.
		StringBuilder text = new StringBuilder();
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(
					Environment.getExternalStorageDirectory() + "/FBGroup/group.txt"));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();
		} catch (IOException e) {
		}
		return text.toString();
	}

	//rewrite group.txt from the given group list
	public void createGroup(ArrayList<String> data) {
		File file = new File(Environment.getExternalStorageDirectory() + "/FBGroup/group.txt");
		file.delete();
		try {
			FileWriter writer = new FileWriter(
					Environment.getExternalStorageDirectory()
					+ "/FBGroup/group.txt");
			// Brackets from ArrayList.toString are dropped and a comma added, so [a, b] is written
			// as "a, b," and an empty list as ",".
			writer.write(data.toString().substring(1,
					data.toString().length() - 1) + ",");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//Write message and corresponding facebook post id to history.txt when posting is completed	
	public void writeHistory(String message, ArrayList<String> post_id) {
		try {
			// The true flag appends, so records from every post accumulate in one file.
			FileWriter writer = new FileWriter(Environment.getExternalStorageDirectory()
					+ "/FBGroup/history.txt", true);
			String name = getIntent().getStringExtra("value");
			// Commas in the responses become semicolons so a comma ends each record; the list [a,
			// b] under name Sales and message hi becomes "Sales#hi#[a; b],".
			writer.write(name + "#" + message + "#"
					+ post_id.toString().replace(",", ";") + ",");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//Read history.txt 
	public String getHistroy() {
		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(
					Environment.getExternalStorageDirectory()
					+ "/FBGroup/history.txt"));
			String line;
			while ((line = br.readLine()) != null) {
				builder.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	//handle user delete from group listview
	SwipeDismissList.OnDismissCallback callback = new OnDismissCallback() {

		@Override
		public Undoable onDismiss(AbsListView listView, final int position) {
			Log.i("coutn", listView.getCount()+"");
			// When the list holds a single row, nothing is removed and null is returned, so no
			// undo is offered.
			if(listView.getCount()!=1){
			// The name is kept in a field because discard runs after this method returns.
			deleteItem = arr_group.get(position);
			arr_group.remove(position);
			// The ids are kept in step with the names, so the rows below keep their own ids.
			final String deleteId = arr_groupids.remove(position);
			adapter.notifyDataSetChanged();

			return new Undoable() {
				@Override
				public void undo() {

					// Undo puts the name and id back at the same position so the lists stay
					// parallel.
					arr_group.add(position,deleteItem);
					arr_groupids.add(position,deleteId);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void discard() {
					super.discard();
					// SINGLE_UNDO discards before the next dismissal, so deleteItem is still this
					// row's name.
					db.openDB();
					// The row is deleted by group name within this collection, so the database
					// changes only after the undo chance has passed.
					db.deleteGroup(deleteItem, retval);
					db.close();
				}

			}
			;}else{
				Toast.makeText(GroupPostActivity.this, "Only one facebook group is there. So please delete created group.", Toast.LENGTH_LONG).show();
			return null;
			}
		}
	};

	//postMessage method that handle multiple facebook group post.
	public class postMessage extends AsyncTask<String, Void, String> {
		String message;
		/**
		 * This dialog shadows the activity's dialog field, which belongs to the likes and comments
		 * fetch.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(GroupPostActivity.this);
			dialog.setMessage("Please wait the more groups you are posting to the longer it takes...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("picture", picture+"");

			// Clearing first means only this post's responses are saved to history.
			arr_result.clear();
			message = params[0];
			Bundle parameters = new Bundle();
			if (!params[1].equals("")) {
				parameters.putString("link", params[1]);
			}
			if(!picture.equals("")){
				Log.i("if", "coming");
				// The image is decoded in full and recompressed as JPEG at quality 100 for the
				// upload.
				Bitmap bm = BitmapFactory.decodeFile(picture);
				// An image that cannot be decoded is posted to no group.
				if(bm==null){
					return "failed";
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				parameters.putByteArray("photo", stream.toByteArray());
				parameters.putString("message", message);
				
			}else{
				Log.i("else", "coming");
				parameters.putString("message", message);
			}
			String result;
			try {
				for (int i = 0; i < arr_groupids.size(); i++) {
					// The same Bundle is sent to every group, to "/photos" when an image is
					// attached and to "/feed" otherwise.
					if (picture.equals("")) {
						Log.i("if", "upload picture");
						result = facebook.request(arr_groupids.get(i) + "/feed", parameters, "POST");
								
					} else {
						Log.i("else", "upload picture");
						result = facebook.request(arr_groupids.get(i) + "/photos", parameters, "POST");
					}
					Log.i("result", result);
					arr_result.add(result);
				}
				// History is saved to the database and history.txt only after every group request
				// has returned. An IOException skips both saves, and the post is reported as failed.
				db.openDB();
				// This stored string is what onCreate parses for post ids the next time the screen
				// opens.
				db.insertHistroy(getIntent().getStringExtra("value"), message,arr_result.toString());
				db.close();
				writeHistory(message, arr_result);
				return "completed";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each caught exception falls through to here.
			return "failed";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// "completed" is the only value treated as success.
			if(!result.equals("completed")){
				Toast.makeText(GroupPostActivity.this, "Posting failed.", Toast.LENGTH_SHORT).show();
			}
		
			// Cleared whatever the outcome, so the next post is text only unless a new image is
			// picked.
			picture = "";
			if(interstialAd.isReady()){
				interstialAd.show();
			}
		
		}
	}

	//handle group listview and set likes & comments as per message.

	public class customList extends BaseAdapter{

		@Override
		public int getCount() {
			return arr_group.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.customlist, null);

			TextView group = v.findViewById(R.id.cus_group);
			TextView likes = v.findViewById(R.id.cus_likes);
			TextView comments = v.findViewById(R.id.cus_comments);
			// The tag carries the row's group id, the same key that hmap_likes and hmap_comments
			// use.
			group.setTag(arr_groupids.get(position));
			group.setText(arr_group.get(position));
			try{
				// A group with no hmap_likes or hmap_comments entry yet throws in here and falls to
				// the catch, so any text not yet set keeps its layout default until a later
				// notifyDataSetChanged.
				if(group.getTag().toString().equals(arr_groupids.get(position))){
					Log.i("likesdesfef", hmap_likes.get(arr_groupids.get(position)));
					// A stored empty string is shown as "0".
					if(!hmap_likes.get(arr_groupids.get(position)).equals("")){
						likes.setText(hmap_likes.get(arr_groupids.get(position)));
					}else{
						likes.setText("0");
					}
					if(!hmap_comments.get(arr_groupids.get(position)).equals("")){
						comments.setText(hmap_comments.get(arr_groupids.get(position)));
					}else{
						comments.setText("0");
					}
				}else{
					Log.i("likesdesfef", "sdfwee");
				}
			}catch(Exception e){

			}
			return v;
		}

	}
	//get likes per Facebook Post Id in multiple Facebook Group.
	public class likes extends AsyncTask<String, Void, String>{
		String result;
		
		public likes() {
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				Bundle param = new Bundle();
				// With fields=likes the response holds the post id and a likes object whose data
				// array is counted.
				param.putString("fields", "likes");
				result = facebook.request(params[0],param,"GET");
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// result stays null when the request threw.
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A request that failed gives no result and counts no likes.
			if(result==null){
				return;
			}
			try {
				JSONObject jobject = new JSONObject(result);
				Log.i("likeobject", jobject.toString());
				String id = jobject.optString("id");
				// A post with no likes has no "likes" field, so optString gives "" and new
				// JSONObject("") throws JSONException, skipping the count and the refresh.
				JSONObject likesObject = new JSONObject(jobject.optString("likes"));
				JSONArray likesArray = new JSONArray(likesObject.optString("data"));
				try{
					// The key is the part of the post id before "_", so counts from every post in
					// one group add up. Example: "123_1" with 2 likes and "123_2" with 3 likes
					// give hmap_likes "123" = "5". An id without "_" makes substring throw, and no
					// entry is stored.
					if(hmap_likes.get(id.substring(0,id.indexOf("_")))!=null){
						int value = Integer.parseInt(hmap_likes.get(id.substring(0,id.indexOf("_"))));
						value+=likesArray.length();
						hmap_likes.put(id.substring(0,id.indexOf("_")), String.valueOf(value));
					}else{
						hmap_likes.put(id.substring(0,id.indexOf("_")), String.valueOf(likesArray.length()));
					}
				}catch(Exception e){

				}
				adapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("likes", hmap_likes.toString());
		}}
	//get comments per Facebook Post Id in multiple Facebook group
	public class comments extends AsyncTask<String, Void, String>{
		String result,count;
		public comments() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Kept for onPostExecute, which compares it with the number of post ids.
			count = params[1];
			try {
				Bundle param = new Bundle();
				param.putString("fields", "comments");
				result = facebook.request(params[0],param,"GET");
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("vheck", count+":"+String.valueOf(arr_ids.size()));
			// dialog here is the activity's field; the check runs before the null test so a failed
			// last request still closes it.
			if(count.trim().equals(String.valueOf(arr_ids.size()).trim())){
				dialog.dismiss();
			}
			// A request that failed gives no result and counts no comments.
			if(result==null){
				return;
			}
			try {
				JSONObject jobject = new JSONObject(result);
				Log.i("commentobject", jobject.toString());
				String id = jobject.optString("id");
				// A post with no comments throws here the same way as in likes, leaving
				// hmap_comments unchanged.
				JSONObject commentsObject = new JSONObject(jobject.optString("comments"));
				JSONArray commentsArray = new JSONArray(commentsObject.optString("data"));
				try{
					// Counts are summed per group id prefix as in likes, so "123_1" with 1 comment
					// and "123_2" with 4 give "123" = "5".
					if(hmap_comments.get(id.substring(0,id.indexOf("_")))!=null){
						int value = Integer.parseInt(hmap_comments.get(id.substring(0,id.indexOf("_"))));
						value+=commentsArray.length();
						hmap_comments.put(id.substring(0,id.indexOf("_")), String.valueOf(value));
					}else{
						hmap_comments.put(id.substring(0,id.indexOf("_")), String.valueOf(commentsArray.length()));
					}
				}catch(Exception e){

				}
				adapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("comments", hmap_comments.toString());
		}
	}
}
