/*
 * Checks GroupFolderActivity against two sets saved before each test: Android with two groups and
 * Beginners with one. The tests cover tapping a set to open GroupPostActivity with its name, and
 * swiping a row away and undoing. They also cover a swipe whose delete happens only after a later
 * touch and delay, a drag the other way, and the dialog shown when no set exists.
 */
package dev.env.grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GroupFolderActivityTest extends AppTest {
	GroupFolderActivity activity;
	ListView list;

	@Before
	public void twoSets() {
		saveSet("Android", OPEN_SOURCE, BEGINNERS);
		// Android is saved first and the tests expect it as row 0.
		saveSet("Beginners", BEGINNERS);
		activity = launch(GroupFolderActivity.class, null);
		list = (ListView) activity.findViewById(R.id.gf_list);
	}

	@Test
	public void listsTheSetsAndATapOpensTheTappedOne() {
		assertEquals(2, list.getCount());
		assertEquals("Android", list.getItemAtPosition(0));
		tap(list, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupPostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Beginners", next.getStringExtra("value"));
	}

	@Test
	public void undoAfterASwipePutsTheSetBack() {
		swipe(list, 0);
		assertEquals(1, list.getCount());
		assertEquals("Beginners", list.getItemAtPosition(0));
		undo();
		assertEquals("Android", list.getItemAtPosition(0));
		assertEquals(2, list.getCount());
		assertEquals(2, setIds("Android").size());
	}

	@Test
	public void aSwipeThenATouchAndTheDelayDeleteOnlyThatSet() {
		// After the swipe the row leaves the list, but both Android rows stay in the database
		// until the next touch.
		swipe(list, 0);
		waitFor(1000);
		assertEquals(2, setIds("Android").size());
		touch(list);
		waitFor(200);
		assertEquals(0, setIds("Android").size());
		assertEquals(1, setIds("Beginners").size());
		assertEquals(1, list.getCount());
	}

	@Test
	public void aDragTheOtherWayDismissesNothing() {
		// This drags from start to end; only a drag toward the start dismisses a row.
		drag(list, 5, list.getWidth() - 5, rowY(list, 0));
		assertEquals(2, list.getCount());
	}

	@Test
	public void noSetsShowsTheDialogAndOkClosesTheScreen() {
		DataBaseHelpher db = new DataBaseHelpher(activity);
		// Deleting every row of the groups table leaves no set, so a fresh launch shows the
		// empty-state dialog.
		db.openDB().delete("groups", null, null);
		db.close();
		GroupFolderActivity empty = launch(GroupFolderActivity.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please create group first.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(empty.isFinishing());
	}
}
