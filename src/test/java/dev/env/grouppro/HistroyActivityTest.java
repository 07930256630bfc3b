/*
 * Posts a text and a photo to the Android set and opens HistroyActivity from GroupPostActivity's
 * History button. A swipe that is undone must leave the feeds and the history untouched. A swipe
 * confirmed by a touch and a delay removes the photo post from both groups' feeds and from the
 * history table. A second test checks the empty-history dialog.
 */
package dev.env.grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HistroyActivityTest extends AppTest {

	@Test
	public void listsTheMessagesAndDeletesASwipedOneFromTheGroups() throws Exception {
		signedIn();
		saveSet("Android", OPEN_SOURCE, BEGINNERS);
		GroupPostActivity posts = launch(GroupPostActivity.class, new Intent().putExtra("value", "Android"));
		post(posts, "Text", "");
		post(posts, "Photo", "", picture());
		click(posts.getWindow().getDecorView(), "History");
		// The intent GroupPostActivity started is reused, so HistroyActivity receives exactly the
		// extras it passed.
		HistroyActivity activity = launch(HistroyActivity.class, shadowOf(posts).getNextStartedActivity());
		ListView list = (ListView) activity.findViewById(R.id.gfhistroy_list);
		assertEquals(2, list.getCount());
		assertEquals("Photo", list.getItemAtPosition(1));

		swipe(list, 1);
		undo();
		assertEquals(2, list.getCount());
		assertEquals(2, feed(OPEN_SOURCE).length());
		// Undo must leave the post on each group and its history row, so both counts stay at 2.
		assertEquals(2, historyRows());

		swipe(list, 1);
		touch(list);
		waitFor(200);
		// Only the swiped Photo post is deleted, from every group in the set; the Text post
		// remains as each feed's only entry.
		for (String group : new String[] { OPEN_SOURCE, BEGINNERS }) {
			assertEquals(1, feed(group).length());
			assertEquals("Text", feed(group).getJSONObject(0).getString("message"));
		}
		assertEquals(1, historyRows());
		assertEquals(1, list.getCount());
	}

	@Test
	public void noHistoryShowsTheDialogAndOkClosesTheScreen() {
		saveSet("Android", OPEN_SOURCE);
		// The "name" extra picks the set; this one has no posts, so there is no history.
		HistroyActivity activity = launch(HistroyActivity.class, new Intent().putExtra("name", "Android"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No History!", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
