/*
 * Exercises SearchGroupActivity's search field for a signed-in user. The query is sent with the
 * editor's search action, matching groups fill the list, and a tap opens the group's page in
 * WebViewActivity with its id. Further tests cover an empty query, no network, and a server that
 * stops between searches.
 */
package dev.env.grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchGroupActivityTest extends AppTest {
	SearchGroupActivity activity;
	ListView list;

	@Before
	public void open() {
		signedIn();
		activity = launch(SearchGroupActivity.class, null);
		list = (ListView) activity.findViewById(R.id.grouplist);
	}

	void search(String query) {
		EditText field = (EditText) activity.findViewById(R.id.et_search);
		// Robolectric keeps the window focus apart from the views; a person typing focuses the field.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(query);
		// The search runs on the editor's search action, and idle lets the fetch's result reach
		// the list.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	@Test
	public void listsTheMatchingGroupsAndATapOpensOne() {
		// Matching ignores case: ANDROID finds both groups with Android in their names, in the
		// order the server returns them.
		search("ANDROID");
		assertEquals(2, list.getCount());
		assertEquals("Open Source Android", list.getItemAtPosition(0));
		assertEquals("Android Beginners", list.getItemAtPosition(1));
		// A two-word query narrows the results to Open Source Android, and the tap then passes
		// that group's id.
		search("source android");
		assertEquals(1, list.getCount());
		tap(list, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(OPEN_SOURCE, next.getStringExtra("id"));
		// # and & must reach the server intact, which the URL-encoding of GET parameters in
		// request provides.
		search("C# & .NET");
		assertEquals(1, list.getCount());
		assertEquals("C# & .NET Developers", list.getItemAtPosition(0));
	}

	@Test
	public void anEmptyQueryShowsTheToastAndSendsNothing() {
		search("");
		assertEquals("Please enter group for search.", ShadowToast.getTextOfLatestToast());
		// No adapter was ever set, which shows no request result reached the list.
		assertNull(list.getAdapter());
	}

	@Test
	public void withoutANetworkTheDialogShows() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		search("android");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(list.getAdapter());
	}

	@Test
	public void aFailedRequestLeavesTheListEmpty() {
		search("android");
		// The first search fills the list; after the server stops, the failed second search must
		// leave zero rows instead of the old results.
		graph.stop();
		search("java");
		assertEquals(0, list.getCount());
	}
}
