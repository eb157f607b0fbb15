/*
 * Robolectric tests on a local "Shop" database for two help menu actions: adding a package and
 * exporting the database. Adding a package is accepted only when the package's SEED matches the
 * database. loadPackage writes a .nios4 zip whose single "estrazione.txt" entry defines a
 * "suppliers" table, its "name" field and one insert. It then returns that file as the result of
 * the file picker the menu opens. The export test reads the Downloads file the app writes.
 */
package info.done.nios4.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.master.Database;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The help menu's jobs on a local database made from the shipped template. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

	private HomeActivity activity;
	private Database db;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		// Granted up front so the export can write to the public Downloads folder.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		db = TestUtils.createLocalDatabase("Shop");
		activity = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void loadAPackageOnlyWithTheDatabaseSeed() throws Exception {
		// A package whose seed differs from the database's is refused with QUESTSEEDNOTCOMP, and
		// the supplier record must not appear.
		loadPackage("other-seed");
		TestUtils.waitFor(() -> TestUtils.dialogTexts().stream().anyMatch(t -> t.contains(activity.getString(R.string.QUESTSEEDNOTCOMP))));
		Syncone syncone = db.syncone(activity);
		assertNull(syncone.modelForTable("suppliers", "s0000000-0000-0000-0000-000000000001"));
		((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

		// The package tagged "customers-demo" is accepted, so the supplier it carries shows up in
		// the local data.
		loadPackage("customers-demo");
		TestUtils.waitFor(() -> syncone.modelForTable("suppliers", "s0000000-0000-0000-0000-000000000001") != null);
	}

	@Test
	public void exportTheDatabase() throws Exception {
		Syncone syncone = db.syncone(activity);
		ContentValues acme = syncone.modelForTable("customers", "c0000000-0000-0000-0000-000000000001");
		// Stores a large REAL value before export, so the check below can tell whether it is
		// written in plain form.
		acme.put("revenue", 1234567.89);
		syncone.updateRecords("customers", Collections.singletonList(acme));
		activity.findViewById(R.id.help_icon).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.EXPORT_DATABASE));
		// The export is named after the database label with the .nios4 extension.
		File export = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Shop.nios4");
		TestUtils.waitFor(export::exists);
		try (ZipFile zip = new ZipFile(export)) {
			ZipEntry entry = zip.getEntry("estrazione.txt");
			assertNotNull(entry);
			String data = IOUtils.toString(zip.getInputStream(entry), StandardCharsets.UTF_8);
			// Exported records sit in the "sync_box" array of the entry's JSON.
			String records = new JSONObject(data).getJSONArray("sync_box").toString();
			assertTrue(records.contains("Acme Corp"));
			// a REAL value is exported as stored
			assertTrue(records.contains("1234567.89"));
		}
	}

	/** Picks, in the help menu's "add package", a package of the seed that adds the table "suppliers" with one record. */
	private void loadPackage(String seed) throws Exception {
		File file = new File(activity.getCacheDir(), seed + ".nios4");
		String data = "{\"data\":{\"SEED\":\"" + seed + "\"},"
				+ "\"tables\":[{\"gguid\":\"t1\",\"tid\":20250101000000,\"tablename\":\"suppliers\",\"param\":\"{}\"}],"
				+ "\"fields\":[{\"gguid\":\"f1\",\"tid\":20250101000000,\"tablename\":\"suppliers\",\"fieldname\":\"name\",\"fieldtype\":0,\"param\":\"{}\"}],"
				+ "\"sync_box\":[{\"tablename\":\"suppliers\",\"gguid\":\"s0000000-0000-0000-0000-000000000001\",\"command\":\"insert\","
				+ "\"cvalues\":{\"gguid\":\"s0000000-0000-0000-0000-000000000001\",\"name\":\"Parts Inc\"}}]}";
		// A zip with the single entry the app reads as the package data.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("estrazione.txt"));
			zip.write(data.getBytes(StandardCharsets.UTF_8));
		}
		activity.findViewById(R.id.help_icon).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.ADD_PACKAGE));
		// Waits until the menu has started the picker for a result. Delivering RESULT_OK with the
		// file's URI then starts the import.
		TestUtils.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}
}
