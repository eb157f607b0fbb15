package info.done.nios4.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.home.sidebar.DatabaseDialogFragment;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.welcome.WelcomeActivity;
import info.done.standin.StandinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A logged-in user with the cloud database Alpha, and Beta that a colleague shares, and none open: the home screen opens
 * its sidebar on the database menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

	private HomeActivity activity;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		TestUtils.signUp("owner@example.com", "pass");
		String token = TestUtils.logIn("owner@example.com", "pass");
		TestUtils.createCloudDatabase(token, "Alpha");
		// A second account creates "Beta" and shares it with the owner, so the list holds one
		// owned and one shared database.
		TestUtils.shareCloudDatabase("colleague@example.com", "Beta", "owner@example.com");
		TestUtils.logIn("owner@example.com", "pass");

		activity = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		// Waits for the cloud entry, since home opens the sidebar on the database menu only after
		// it has loaded.
		TestUtils.waitFor(() -> activity.findViewById(R.id.databases_cloud) != null);
	}

	@Test
	public void chooseACloudDatabaseInTheSidebar() throws Exception {
		openCloudDatabases();
		row("Beta").performClick();
		// Nothing is current until the row is tapped, hence the wait for non-null before the label
		// is read.
		TestUtils.waitFor(() -> DatabaseManager.getCurrentDatabase(activity) != null);
		assertEquals("Beta", DatabaseManager.getCurrentDatabase(activity).label);
		// A last-sync time appears only after the first sync of the chosen database has finished.
		TestUtils.waitFor(() -> DatabaseManager.getCurrentDatabase(activity).getLastSync(activity) != null);
	}

	@Test
	public void renameAndDeleteADatabase() throws Exception {
		// Keeps the internal name, because the label changes and later lookups go by name.
		String name = database("Alpha").name;
		openCloudDatabases();
		Dialog dialog = editDialog("Alpha");
		((EditText) dialog.findViewById(R.id.label)).setText("Alpha renamed");
		dialog.findViewById(R.id.save).performClick();
		TestUtils.waitFor(() -> "Alpha renamed".equals(DatabaseManager.getDatabase(activity, name).label));

		editDialog("Alpha renamed").findViewById(R.id.delete).performClick();
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.DELETE_GENERIC_MSG)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting confirms through DELETE_GENERIC_MSG. Afterwards only Alpha is gone and Beta is
		// still listed.
		TestUtils.waitFor(() -> DatabaseManager.getDatabase(activity, name) == null);
		assertNotNull(database("Beta"));
	}

	@Test
	public void logOut() throws Exception {
		activity.findViewById(R.id.login_logout).performClick();
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.LOGOUT_MSG)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtils.waitFor(() -> !UserLoginManager.isLogged(activity));
		// Logging out clears the local list of cloud databases and returns to the welcome screen.
		assertTrue(DatabaseManager.getDatabasesCloud(activity).isEmpty());
		assertNotNull(TestUtils.started(activity, WelcomeActivity.class));
	}

	private void openCloudDatabases() throws Exception {
		activity.findViewById(R.id.databases_cloud).performClick();
		// The list view exists only once the panel is open, and exactly two rows stand for Alpha
		// and Beta.
		TestUtils.waitFor(() -> activity.findViewById(R.id.databases_list) != null && ((RecyclerView) activity.findViewById(R.id.databases_list)).getChildCount() == 2);
	}

	/** Taps the edit icon of the database's row; returns the dialog it opens. */
	private Dialog editDialog(String label) throws Exception {
		row(label).findViewById(R.id.edit).performClick();
		// The edit dialog is hosted by a DatabaseDialogFragment, so the test finds it through the
		// fragment manager.
		TestUtils.waitFor(() -> TestUtils.dialogOf(activity.getSupportFragmentManager(), DatabaseDialogFragment.class) != null);
		return TestUtils.dialogOf(activity.getSupportFragmentManager(), DatabaseDialogFragment.class);
	}

	/** The row of the sidebar's database list showing the label. */
	private View row(String label) throws Exception {
		RecyclerView list = activity.findViewById(R.id.databases_list);
		// Rows bind their labels after layout, so the test waits until some visible row shows the
		// label.
		TestUtils.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString())) return true;
			}
			return false;
		});
		// Has no upper bound because the wait above has just seen a matching row.
		for (int i = 0; ; i++) {
			View row = list.getChildAt(i);
			if (label.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) return row;
		}
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	private Database database(String label) {
		// Searches all databases, local and cloud, by label and returns null when none matches.
		for (Database db : DatabaseManager.getDatabases(activity).values()) {
			if (label.equals(db.label)) return db;
		}
		return null;
	}
}
