package info.done.nios4.welcome.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.standin.StandinServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new local database from the shipped template, as the sidebar's "add local database" starts it. */
@RunWith(RobolectricTestRunner.class)
public class CreateDatabaseTest {

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void createALocalDatabaseFromTheShippedTemplate() throws Exception {
		CreateDatabaseTransparentActivity activity = Robolectric.buildActivity(CreateDatabaseTransparentActivity.class,
				new Intent(TestUtils.context(), CreateDatabaseTransparentActivity.class).putExtra("promptLabel", true)).setup().get();

		activity.findViewById(R.id.proceed).performClick();
		assertTrue(TestUtils.dialogTexts().contains(activity.getString(R.string.INVALID_DATA)));
		assertTrue(DatabaseManager.getDatabases(activity).isEmpty());

		((EditText) activity.findViewById(R.id.name)).setText("Shop");
		activity.findViewById(R.id.proceed).performClick();
		TestUtils.waitFor(() -> activity.findViewById(R.id.skip) != null);
		activity.findViewById(R.id.skip).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("Shop", DatabaseManager.getCurrentDatabase(activity).label);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		home.openSidebar();
		TestUtils.waitFor(() -> TestUtils.screenTexts(home).containsAll(Arrays.asList("Customers", "Products", "Appointments", "Dashboard", "Map")));
	}
}
