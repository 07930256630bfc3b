package dev.env.grouppro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/**
 * The app's start in its host, not a test: Robolectric starts LoginActivity as the launcher does,
 * with the Graph stand-in running, taps Connect with Facebook and prints the groups that
 * GroupActivity lists after signing in. Run it with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		LoginActivity login = launch(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		System.out.println("Started LoginActivity; tapping Connect with Facebook");
		login.findViewById(R.id.connectWithFbButton).performClick();
		// No token is stored at this point, so GroupActivity signs in through the stub before
		// listing the groups.
		GroupActivity groups = launch(GroupActivity.class, shadowOf(login).getNextStartedActivity());
		ListView list = (ListView) groups.findViewById(R.id.group_list);
		System.out.println("GroupActivity lists " + list.getCount() + " groups:");
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItemAtPosition(i));
		}
	}
}
