/*
 * Drives GroupActivity as a user would. On a first launch with no stored token it signs in and
 * saves the token; the listed groups are checked and saved under a name, and GroupFolderActivity
 * then shows that set. Further tests cover an empty name and the two navigation buttons.
 */
package dev.env.grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GroupActivityTest extends AppTest {

	@Test
	public void signsInListsTheGroupsAndSavesTheCheckedOnesAsASet() {
		GroupActivity activity = launch(GroupActivity.class, null);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(pref.getString("access_token", "").equals(""));
		// authorize sets an expiry ahead of now, so a later value here proves onComplete saved it.
		assertTrue(pref.getLong("expires", 0) > System.currentTimeMillis());

		ListView list = (ListView) activity.findViewById(R.id.group_list);
		// The row count equals the number of groups in the me/groups reply, four here.
		assertEquals(4, list.getCount());
		assertEquals("Java Developers", list.getItemAtPosition(1));
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);
		((EditText) activity.findViewById(R.id.et_groupname)).setText("Android");
		click(activity.getWindow().getDecorView(), "Create");

		// Checking rows 0 and 2 saves the first and third groups in list order, so the set holds
		// exactly those two ids.
		assertEquals(Arrays.asList(OPEN_SOURCE, BEGINNERS), setIds("Android"));

		GroupFolderActivity folder = launch(GroupFolderActivity.class, null);
		ListView sets = (ListView) folder.findViewById(R.id.gf_list);
		assertEquals(1, sets.getCount());
		assertEquals("Android", sets.getItemAtPosition(0));
	}

	@Test
	public void anEmptyNameSavesNothing() {
		// With a token stored, launch skips authorize and fetches the groups at once.
		signedIn();
		GroupActivity activity = launch(GroupActivity.class, null);
		((ListView) activity.findViewById(R.id.group_list)).setItemChecked(0, true);
		click(activity.getWindow().getDecorView(), "Create");
		assertEquals("Please enter a name and check groups.", ShadowToast.getTextOfLatestToast());

		// No name was typed, so even the checked group must not reach the database; retriveGroups
		// has to return no rows.
		DataBaseHelpher db = new DataBaseHelpher(activity);
		db.openDB();
		Cursor c = db.retriveGroups();
		assertEquals(0, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void theButtonsOpenTheSavedSetsAndTheSearch() {
		signedIn();
		GroupActivity activity = launch(GroupActivity.class, null);
		click(activity.getWindow().getDecorView(), "Saved sets");
		assertEquals(GroupFolderActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity.getWindow().getDecorView(), "Search");
		assertEquals(SearchGroupActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
