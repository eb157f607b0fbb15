/*
 * Creates a local database with CreateDatabaseTransparentActivity, started with promptLabel set to
 * true. Pressing proceed with the name left empty shows INVALID_DATA and adds no database. After a
 * name is typed, the flow goes through a skip step and a page showing SETTAGGI_COSTANTI, and the
 * final proceed finishes the activity with "Shop" as the current database. HomeActivity then lists
 * the sections, which must be the five named in the check and in that order.
 */
package info.done.nios4.welcome.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.standin.StandinServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the tasks the dialog button queued, so the dialog is closed
		// before the name is typed.
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) activity.findViewById(R.id.name)).setText("Shop");
		activity.findViewById(R.id.proceed).performClick();
		TestUtils.waitFor(() -> activity.findViewById(R.id.skip) != null);
		activity.findViewById(R.id.skip).performClick();
		TestUtils.waitFor(() -> TestUtils.screenTexts(activity).contains(activity.getString(R.string.SETTAGGI_COSTANTI)));
		activity.findViewById(R.id.proceed).performClick();
		// The last proceed finishes the activity at once, so the checks need no wait.
		assertTrue(activity.isFinishing());
		assertEquals("Shop", DatabaseManager.getCurrentDatabase(activity).label);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		ListView sections = home.findViewById(R.id.moduli_list);
		// The wait ends at five or more adapter items. The label check below then fixes the exact
		// list.
		TestUtils.waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() >= 5);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			Object section = sections.getAdapter().getItem(i);
			// Only ContentValues items are sections; items of any other type are skipped.
			if (section instanceof ContentValues) labels.add(((ContentValues) section).getAsString("formlabel"));
		}
		// assertEquals on lists compares order too, so the sections must come in this sequence.
		assertEquals(Arrays.asList("Customers", "Products", "Appointments", "Dashboard", "Map"), labels);
	}
}
