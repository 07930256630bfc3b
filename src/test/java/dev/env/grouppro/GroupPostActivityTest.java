/*
 * Tests GroupPostActivity, opened on the set Android, which holds the Open Source and Beginners
 * groups. Posts go through the post helper and are read back from each group's feed on the
 * GraphServer; likes and comments are added directly with graph calls. Other tests cover an
 * attached image, an image without a path, and counts when the server is down. Further tests swipe
 * groups out of the set and open a group's page in WebViewActivity.
 */
package dev.env.grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GroupPostActivityTest extends AppTest {
	/**
	 * The "value" extra carries the set name, as GroupFolderActivity passes it when a set is
	 * tapped.
	 */
	static final Intent OPEN = new Intent().putExtra("value", "Android");

	@Before
	public void aSetOfTwoGroups() {
		signedIn();
		saveSet("Android", OPEN_SOURCE, BEGINNERS);
	}

	/**
	 * This builds a fresh row from the adapter, so the text of any position can be read whether or
	 * not it is laid out.
	 */
	static String row(ListView list, int position, int view) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(view)).getText().toString();
	}

	@Test
	public void postsAMessageWithALinkToEachGroupAndRecordsIt() throws Exception {
		post(launch(GroupPostActivity.class, OPEN), "Hello", "http://example.com/a");
		for (String group : new String[] { OPEN_SOURCE, BEGINNERS }) {
			JSONArray feed = feed(group);
			assertEquals(1, feed.length());
			assertEquals("Hello", feed.getJSONObject(0).getString("message"));
			assertEquals("http://example.com/a", feed.getJSONObject(0).getString("link"));
		}
		assertEquals(1, historyRows());
		String history = new String(Files.readAllBytes(new File(
				Environment.getExternalStorageDirectory(), "FBGroup/history.txt").toPath()));
		// Fields are joined with #: the set name, the message, then a JSON array whose first
		// entry's id starts with the first group's id and an underscore.
		assertTrue(history, history.startsWith("Android#Hello#[{\"id\":\"" + OPEN_SOURCE + "_"));
	}

	@Test
	public void anAttachedImageGoesToEachGroupAsAPhoto() throws Exception {
		post(launch(GroupPostActivity.class, OPEN), "Look", "", picture());
		for (String group : new String[] { OPEN_SOURCE, BEGINNERS }) {
			JSONArray feed = feed(group);
			assertEquals(1, feed.length());
			// Each group receives the image as a photo with a positive size and no link, since the
			// link was left empty.
			assertTrue(feed.getJSONObject(0).getInt("photo_size") > 0);
			assertFalse(feed.getJSONObject(0).has("link"));
		}
	}

	@Test
	public void anImageWithoutAPathIsNotAttached() throws Exception {
		// The picked row's DATA path is null, so a toast refuses the image while the message is
		// still posted without a photo.
		post(launch(GroupPostActivity.class, OPEN), "Look", "", (String) null);
		assertEquals("This image cannot be attached.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, feed(OPEN_SOURCE).length());
		assertFalse(feed(OPEN_SOURCE).getJSONObject(0).has("photo_size"));
	}

	@Test
	public void openingTheSetShowsEachGroupsLikesAndComments() throws Exception {
		GroupPostActivity activity = launch(GroupPostActivity.class, OPEN);
		post(activity, "One", "");
		post(activity, "Two", "");
		// Likes go to both Open Source posts and to the first Beginners post, and one comment goes
		// to the second Beginners post. Rows show per-group totals, so row 0 reads 2 likes and 0
		// comments, and row 1 reads 1 and 1.
		for (String post : new String[] { feed(OPEN_SOURCE).getJSONObject(0).getString("id"),
				feed(OPEN_SOURCE).getJSONObject(1).getString("id"),
				feed(BEGINNERS).getJSONObject(0).getString("id") }) {
			graph(post + "/likes", new Bundle(), "POST");
		}
		Bundle comment = new Bundle();
		comment.putString("message", "Nice");
		graph(feed(BEGINNERS).getJSONObject(1).getString("id") + "/comments", comment, "POST");

		ListView list = (ListView) launch(GroupPostActivity.class, OPEN).findViewById(R.id.gfpost_list);
		assertEquals("2", row(list, 0, R.id.cus_likes));
		assertEquals("0", row(list, 0, R.id.cus_comments));
		assertEquals("1", row(list, 1, R.id.cus_likes));
		assertEquals("1", row(list, 1, R.id.cus_comments));
	}

	@Test
	public void countsThatCannotBeFetchedLeaveTheScreenOpen() {
		post(launch(GroupPostActivity.class, OPEN), "One", "");
		// With the server stopped the counts cannot be fetched, yet the progress dialog must close
		// and both group rows must stay.
		graph.stop();
		GroupPostActivity activity = launch(GroupPostActivity.class, OPEN);
		assertFalse(activity.dialog.isShowing());
		assertEquals(2, ((ListView) activity.findViewById(R.id.gfpost_list)).getCount());
	}

	@Test
	public void removingAGroupKeepsTheOtherRowAndPostsOnlyToIt() throws Exception {
		post(launch(GroupPostActivity.class, OPEN), "One", "");
		// One like on the Beginners post lets the test check that, after row 0 goes, the remaining
		// row shows Beginners' own count.
		graph(feed(BEGINNERS).getJSONObject(0).getString("id") + "/likes", new Bundle(), "POST");
		GroupPostActivity activity = launch(GroupPostActivity.class, OPEN);
		ListView list = (ListView) activity.findViewById(R.id.gfpost_list);
		// The swipe hides Open Source; the touch and the 200 ms let the delayed removal reach the
		// database.
		swipe(list, 0);
		touch(list);
		waitFor(200);

		assertEquals(1, list.getCount());
		assertEquals("Android Beginners", row(list, 0, R.id.cus_group));
		assertEquals("1", row(list, 0, R.id.cus_likes));
		assertEquals(Arrays.asList(BEGINNERS), setIds("Android"));

		post(activity, "Two", "");
		// The second post reaches only the group left in the set, so Open Source keeps one post
		// and Beginners has two.
		assertEquals(1, feed(OPEN_SOURCE).length());
		assertEquals(2, feed(BEGINNERS).length());

		// With one group left, a swipe is refused with a toast and the row stays.
		swipe(list, 0);
		assertEquals("Only one facebook group is there. So please delete created group.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
	}

	@Test
	public void aSecondRemovalDeletesTheGroupSwipedSecond() {
		// Java is added third, so the rows are Open Source, Beginners, Java. After row 0 is swiped
		// the rows shift up, row 1 is then Java, and only Beginners must remain.
		saveSet("Android", JAVA);
		ListView list = (ListView) launch(GroupPostActivity.class, OPEN).findViewById(R.id.gfpost_list);
		swipe(list, 0);
		swipe(list, 1);
		touch(list);
		waitFor(200);
		assertEquals(Arrays.asList(BEGINNERS), setIds("Android"));
	}

	@Test
	public void aTapOnAGroupOpensItsPage() {
		GroupPostActivity activity = launch(GroupPostActivity.class, OPEN);
		// Row 1 is Beginners, so the page loaded must be that group's URL.
		tap((ListView) activity.findViewById(R.id.gfpost_list), 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		WebView web = (WebView) launch(WebViewActivity.class, next).findViewById(R.id.webview);
		assertEquals("https://www.facebook.com/groups/" + BEGINNERS, shadowOf(web).getLastLoadedUrl());
	}
}
