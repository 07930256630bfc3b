/*
 * Checks LoginActivity's three starts. With a network, the Connect button opens GroupActivity and
 * finishes the login screen; without one, the alert shows and nothing starts. With a stored token,
 * the launch moves on without the button.
 */
package dev.env.grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTest {

	@Test
	public void connectGoesOnToGroupActivityWithANetwork() {
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.connectWithFbButton).performClick();
		assertEquals(GroupActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Finishing the login screen keeps it out of the back stack once GroupActivity is open.
		assertTrue(login.isFinishing());
	}

	@Test
	public void connectWithoutANetworkShowsTheDialogAndStartsNothing() {
		// A null active NetworkInfo is the no-network case, which getConnection reports as false.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.connectWithFbButton).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aStoredTokenGoesStraightOn() {
		signedIn();
		// There is no click here: the stored token alone makes the launch open GroupActivity.
		LoginActivity login = launch(LoginActivity.class, null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
