package dev.env.grouppro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.android.Facebook;

import graphapi.GraphServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs each test against a fresh Graph stand-in, with the ways a person drives the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String OPEN_SOURCE = "104500000000001", JAVA = "104500000000002",
			BEGINNERS = "104500000000003";
	GraphServer graph;

	@Before
	public void startGraph() throws IOException {
		// Each test gets its own server, stopped in stopGraph, so posts and likes do not carry
		// from one test to the next.
		graph = GraphServer.start();
		// An AsyncTask's work runs as it is started; its onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopGraph() {
		graph.stop();
	}

	/**
	 * Runs everything posted to the main looper, including onPostExecute of tasks that have
	 * already run.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the clock forward and runs delayed work that falls due by then, such as delays set
	 * after a swipe or a touch.
	 */
	static void waitFor(int milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	/**
	 * setup() runs onCreate through onResume. The idle then lets a fetch started in onCreate
	 * finish before the test reads the screen.
	 */
	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * A stored token makes GroupActivity and LoginActivity skip sign-in.
	 */
	static void signedIn() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("access_token", "token").commit();
	}

	/** Saves a set through the app's own database code, as GroupActivity does. */
	static void saveSet(String name, String... groupIds) {
		DataBaseHelpher db = new DataBaseHelpher(RuntimeEnvironment.getApplication());
		db.createDB();
		db.openDB();
		for (String id : groupIds) {
			// Any id other than OPEN_SOURCE and JAVA is saved with the name "Android Beginners".
			db.insertGroups(id.equals(OPEN_SOURCE) ? "Open Source Android"
					: id.equals(JAVA) ? "Java Developers" : "Android Beginners", id, name);
		}
		db.close();
	}

	/** Fills in and sends GroupPostActivity's post dialog, attaching the gallery image at a picked path. */
	static void post(GroupPostActivity activity, String message, String link, String... picked) {
		click(activity.getWindow().getDecorView(), "Post");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no picked path, nothing is attached. A null path is still attached as a pick, and
		// the cursor then hands null to the app.
		if (picked.length > 0) {
			dialog.findViewById(R.id.post_attach).performClick();
			// The host's media store: the picked image's row, with its path in the DATA column.
			Uri uri = Uri.parse("content://picker/images/1");
			shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
				public boolean moveToFirst() {
					return true;
				}

				public int getColumnIndex(String column) {
					return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1;
				}

				public String getString(int column) {
					return picked[0];
				}

				public void close() {
				}
			});
			// Delivers the picker's result to the activity as though a person had chosen the image
			// at uri.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().setData(uri));
		}
		((EditText) dialog.findViewById(R.id.et_post)).setText(message);
		((EditText) dialog.findViewById(R.id.et_link)).setText(link);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Writes an image to pick from the gallery, and gives its path. */
	static String picture() throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		// An 8 by 8 PNG at full quality, which is enough to give a photo with a non-zero size.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** The group ids that the database holds for a set. */
	static ArrayList<String> setIds(String set) {
		DataBaseHelpher db = new DataBaseHelpher(null);
		db.openDB();
		Cursor c = db.getGroups(set);
		ArrayList<String> ids = new ArrayList<String>();
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("fb_ids")));
		}
		c.close();
		db.close();
		return ids;
	}

	/** How many messages the histroy table holds for the set "Android". */
	static int historyRows() {
		DataBaseHelpher db = new DataBaseHelpher(null);
		db.openDB();
		Cursor c = db.getMessageHistroy("Android");
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches. With no match this throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
		idle();
	}

	static void drag(ListView list, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up, 10 ms apart at the same y. The one-second wait lets swipe animations
		// and their delayed work finish.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
		waitFor(1000);
	}

	static float rowY(ListView list, int position) {
		// The row must be on screen. getChildAt counts from the first visible row and gives null
		// for others.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The row's vertical middle: a row with top 100 and height 50 gives 125.
		return row.getTop() + row.getHeight() / 2f;
	}

	/** Drags a row toward the start, across most of the list. */
	static void swipe(ListView list, int position) {
		// Starts 5 px inside the right edge and ends at x = 5, which covers most of the width.
		drag(list, list.getWidth() - 5, 5, rowY(list, position));
	}

	static void tap(ListView list, int position) {
		// From and to the same point, so nothing moves and the touch reads as a tap.
		drag(list, 20, 20, rowY(list, position));
	}

	/** Touches the list below its rows. */
	static void touch(ListView list) {
		// 2 px above the list's bottom. This misses every row only when the rows do not fill the
		// list.
		drag(list, 20, 20, list.getHeight() - 2);
	}

	static void undo() {
		// Clicks the whole content of the latest popup window, which is the undo view shown after
		// a swipe.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		idle();
	}

	/** A group's posts on the Graph stand-in. */
	static JSONArray feed(String groupId) throws Exception {
		return new JSONObject(graph(groupId + "/feed", new Bundle(), "GET")).getJSONArray("data");
	}

	static String graph(String path, Bundle parameters, String method) throws IOException {
		// Its own client with the token "member", so it does not use the token the app stored.
		Facebook facebook = new Facebook("test");
		facebook.setAccessToken("member");
		return facebook.request(path, parameters, method);
	}
}
