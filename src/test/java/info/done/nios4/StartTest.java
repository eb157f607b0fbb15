/*
 * Starts the home screen as the launcher does, then follows its request to the welcome screen and
 * checks that the welcome screen shows its greeting. Each screen's texts are printed along the
 * way.
 */
package info.done.nios4;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import info.done.nios4.home.HomeActivity;
import info.done.nios4.welcome.WelcomeActivity;
import info.done.standin.StandinServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, as the launcher does it, against the stand-in server: prints each screen
 * it reaches and what the screen shows. A first start leads to the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheWelcomeScreen() throws Exception {
		TestUtils.startServer();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(TestUtils.context(), HomeActivity.class);
		Activity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		print(home);

		// started drains the recorded starts until it finds one for the welcome screen, and gives
		// null if home never asked for it.
		Intent welcomeIntent = TestUtils.started(home, WelcomeActivity.class);
		assertNotNull(welcomeIntent);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
		// The start text appears only after looper work, so the test waits for it before printing
		// or asserting.
		TestUtils.waitFor(() -> TestUtils.screenTexts(welcome).contains(welcome.getString(R.string.WELCOME_START)));
		print(welcome);
		assertTrue(TestUtils.screenTexts(welcome).contains(welcome.getString(R.string.WELCOME)));
	}

	private static void print(Activity activity) {
		// Prints a header line of the form "== Name (finishing): title", then one indented line
		// per shown text.
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "") + ": " + activity.getTitle());
		for (String text : TestUtils.screenTexts(activity)) {
			System.out.println("   " + text);
		}
	}

	@After
	public void tearDown() {
		// Stopping the server lets the next test start it fresh.
		StandinServer.stop();
	}
}
