/*
 * Drives the welcome screens from the log-in page into three outcomes: a new account, a log-in
 * after a refused password, and a choice between two shared cloud databases. setUp starts the
 * server, builds WelcomeActivity and presses the first slide's proceed, then waits for
 * WelcomeLoginFragment. view() and current() look in whatever fragment sits in R.id.container at
 * the time of the call, so the same id can reach different pages as the flow moves on. Each test
 * ends once the user is logged in, and checks the intents started with TestUtils.started.
 */
package info.done.nios4.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.home.DatabaseSelectionActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.UserLoginManager;
import info.done.standin.StandinServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private WelcomeActivity activity;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		// setup() takes the activity through create, start and resume, so its views exist before
		// the wait.
		activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// the first slide's Start leads to the log-in
		TestUtils.waitFor(() -> activity.findViewById(R.id.proceed) != null);
		activity.findViewById(R.id.proceed).performClick();
		TestUtils.waitFor(() -> current() instanceof WelcomeLoginFragment);
	}

	@Test
	public void signUpANewUser() throws Exception {
		view(R.id.signup).performClick();
		TestUtils.waitFor(() -> current() instanceof WelcomeSignupFragment);

		// a blank e-mail is refused before anything is sent
		view(R.id.proceed).performClick();
		// With the e-mail blank, proceed gives a dialog showing FIELD_VALIDATION_ERROR, and the
		// flow stays on the sign-up page.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.FIELD_VALIDATION_ERROR)));
		// Dismissed so that the dialog does not stay over the form while the fields are filled.
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) view(R.id.email)).setText("new@example.com");
		((EditText) view(R.id.password)).setText("secret1");
		((EditText) view(R.id.password_repeat)).setText("secret1");
		((CheckBox) view(R.id.maggiorenne)).setChecked(true);
		// All four inputs are now filled, with matching passwords and the age box ticked, so
		// proceed moves on to the privacy page.
		view(R.id.proceed).performClick();
		TestUtils.waitFor(() -> current() instanceof WelcomeSignupPrivacyFragment);

		// the privacy page's script hands the chosen flags to the app's bridge
		Object bridge = shadowOf((WebView) view(R.id.web_view)).getJavascriptInterface("Android");
		// Reflection calls gotPrivacyFlags with newsletter set to false, as the page script would.
		// getMethod needs the method to be public.
		bridge.getClass().getMethod("gotPrivacyFlags", String.class).invoke(bridge, "{\"newsletter\":false}");
		// The confirmation code dialog is looked up in the activity's fragment manager by its
		// class.
		TestUtils.waitFor(() -> TestUtils.dialogOf(activity.getSupportFragmentManager(), WelcomeSignupConfirmationCodeDialogFragment.class) != null);
		Dialog codeDialog = TestUtils.dialogOf(activity.getSupportFragmentManager(), WelcomeSignupConfirmationCodeDialogFragment.class);
		((EditText) codeDialog.findViewById(R.id.code)).setText(TestUtils.mailedCode("new@example.com"));
		codeDialog.findViewById(R.id.confirm).performClick();

		// Confirming the code logs the new user in, and the stored user carries the e-mail typed
		// above.
		TestUtils.waitFor(() -> UserLoginManager.isLogged(activity));
		assertEquals("new@example.com", UserLoginManager.getUser(activity).email);
		assertNotNull(TestUtils.started(activity, HomeActivity.class));
	}

	@Test
	public void logInWithAWrongPasswordThenTheRightOne() throws Exception {
		// The account exists before the log-in page is used.
		TestUtils.signUp("user@example.com", "right-pass");
		((EditText) view(R.id.email)).setText("user@example.com");
		((EditText) view(R.id.password)).setText("wrong-pass");
		view(R.id.login).performClick();
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.INVALID_CREDENTIALS)));
		// A refused log-in leaves no user logged in.
		assertFalse(UserLoginManager.isLogged(activity));
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) view(R.id.password)).setText("right-pass");
		view(R.id.login).performClick();
		TestUtils.waitFor(() -> UserLoginManager.isLogged(activity));
		// A successful log-in finishes the welcome activity and starts HomeActivity.
		assertTrue(activity.isFinishing());
		assertNotNull(TestUtils.started(activity, HomeActivity.class));
	}

	@Test
	public void logInWithTwoCloudDatabasesAndChooseOne() throws Exception {
		TestUtils.signUp("user@example.com", "pass");
		// Two owners each share one database with the user, so the log-in finds two cloud
		// databases.
		TestUtils.shareCloudDatabase("alice@example.com", "Alpha", "user@example.com");
		TestUtils.shareCloudDatabase("bob@example.com", "Beta", "user@example.com");
		((EditText) view(R.id.email)).setText("user@example.com");
		((EditText) view(R.id.password)).setText("pass");
		view(R.id.login).performClick();
		TestUtils.waitFor(activity::isFinishing);
		// HomeActivity is built from the intent the welcome activity started. The selection screen
		// is built from the intent HomeActivity then started.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestUtils.started(activity, HomeActivity.class)).setup().get();
		DatabaseSelectionActivity selection = Robolectric.buildActivity(DatabaseSelectionActivity.class, TestUtils.started(home, DatabaseSelectionActivity.class)).setup().get();
		RecyclerView list = selection.findViewById(R.id.databases_list);
		TestUtils.tapText(list, "Beta");
		// The wait ends only when a current database is set and has a last sync time, so the
		// chosen database has been synced.
		TestUtils.waitFor(() -> DatabaseManager.getCurrentDatabase(home) != null && DatabaseManager.getCurrentDatabase(home).getLastSync(home) != null);
		assertEquals("Beta", DatabaseManager.getCurrentDatabase(home).label);
	}

	private View view(int id) {
		// requireView() throws if the current fragment has no view yet.
		return current().requireView().findViewById(id);
	}

	private Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}
}
