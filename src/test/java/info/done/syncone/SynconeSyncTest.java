/*
 * Checks that a record changed and synced by one install reaches a second install. setUp gives the
 * server a template zip under "shop.nios4" and registers the synced outcome on EventBus. tearDown
 * unregisters it before stopping the server. The test signs up and logs in, then creates a cloud
 * database with seed "shop", which matches the template's SEED. It syncs, renames the customer and
 * syncs again. Then SecondInstall logs in with its own preferences and databases, syncs, and reads
 * the new name. sync() and master() turn the asynchronous sync and web service calls into blocking
 * steps that fail the test on error.
 */
package info.done.syncone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;

import info.done.nios4.TestUtils;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;
import info.done.standin.StandinServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cloud database synced by two installs of the app through the stand-in sync server. */
@RunWith(RobolectricTestRunner.class)
public class SynconeSyncTest {

	/**
	 * Filled from EventBus when a sync ends. sync() reads it as a Boolean, with null meaning no
	 * result yet.
	 */
	private final TestUtils.SyncOutcome synced = new TestUtils.SyncOutcome();

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		StandinServer.addTemplate("shop.nios4", templateZip());
		// Registered before any sync so that no result is missed. EventBus.getDefault() is shared
		// by the whole process, which is why tearDown unregisters it.
		EventBus.getDefault().register(synced);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(synced);
		StandinServer.stop();
	}

	@Test
	public void aChangeSyncedByOneInstallReachesTheOther() throws Exception {
		// second wraps the same context but prefixes the names of its preferences and database
		// files, so the two installs keep their data apart.
		Context first = TestUtils.context(), second = new SecondInstall(first);
		TestUtils.signUp("owner@example.com", "pass");
		logIn(first);
		// The seed "shop" has to match the SEED in templateZip(), since the database is created
		// from that template.
		JSONObject created = master(first, "db_create_cloud_zero", new JSONObject().put("seed", "shop").put("options", new JSONObject().put("dblabel", "Shop")));
		// Gson maps the "db" object of the answer onto Database.
		Database db = new Gson().fromJson(created.getJSONObject("db").toString(), Database.class);
		DatabaseManager.updateDatabases(first, Collections.singletonList(db), false, false);

		Syncone one = DatabaseManager.getDatabase(first, db.name).syncone(first);
		// The first sync brings in the template's record r1, whose nome is "Mario".
		sync(one);
		ContentValues customer = one.modelForTable("clienti", "r1");
		assertEquals("Mario", customer.getAsString("nome"));
		customer.put("nome", "Luigi");
		assertTrue(one.updateRecords("clienti", Collections.singletonList(customer)));
		sync(one);

		// The log-in is stored in second's own prefixed preferences.
		logIn(second);
		Syncone other = DatabaseManager.getDatabase(second, db.name).syncone(second);
		sync(other);
		// other only reads the new name after its own sync.
		assertEquals("Luigi", other.modelForTable("clienti", "r1").getAsString("nome"));
	}

	private void sync(Syncone syncone) throws InterruptedException {
		// Reset first so that the wait takes this sync's result and not the previous one.
		synced.set(null);
		syncone.sync();
		TestUtils.waitFor(() -> synced.get() != null);
		// A false result means the sync ended without success.
		assertTrue(synced.get());
	}

	private static void logIn(Context c) throws Exception {
		Map<String, String> credentials = new HashMap<>();
		credentials.put("email", "owner@example.com");
		credentials.put("password", "pass");
		// user_login is sent with the credentials as the query and no body. The answer is parsed
		// into a LoginResponse and stored for c.
		UserLoginManager.update(c, new Gson().fromJson(master(c, "user_login", credentials, null).toString(), UserLoginManager.LoginResponse.class));
	}

	private static JSONObject master(Context c, String action, JSONObject body) throws Exception {
		return master(c, action, null, body);
	}

	/** One request of the app's master web service client; fails on an error answer. */
	private static JSONObject master(Context c, String action, Map<String, String> query, JSONObject body) throws Exception {
		// Holds the JSONObject on success or the error code String on failure. The wait only needs
		// it to become non-null.
		AtomicReference<Object> answer = new AtomicReference<>();
		MasterWS ws = new MasterWS(c, false, false, false).addEventListener(new Request.EventListener<JSONObject>() {
			@Override public void onSuccess(String id, JSONObject response) { answer.set(response); }

			@Override public void onError(String id, String code, String msg) { answer.set(code); }
		});
		// A null body picks the two-argument request, which sends the query alone.
		if (body == null) ws.request(action, query);
		else ws.request(action, query, body);
		TestUtils.waitFor(() -> answer.get() != null);
		// On an error the message names the action and the code, in the form "user_login: <code>".
		assertTrue(action + ": " + answer.get(), answer.get() instanceof JSONObject);
		return (JSONObject) answer.get();
	}

	/** A template: the table "clienti" with the field "nome" and one customer. */
	private static byte[] templateZip() throws Exception {
		// The template holds one table "clienti" with one field "nome" and one insert in sync_box.
		// That insert is the record r1 with nome "Mario" that the test reads and changes.
		String data = "{\"data\":{\"TEMPLATE\":1,\"SEED\":\"shop\"},"
				+ "\"tables\":[{\"gguid\":\"t1\",\"tid\":20200101000000,\"tablename\":\"clienti\",\"syncyes\":2147483647,\"param\":\"{}\",\"lgroup\":\"Clienti\"}],"
				+ "\"fields\":[{\"gguid\":\"f1\",\"tid\":20200101000000,\"tablename\":\"clienti\",\"fieldname\":\"nome\",\"fieldtype\":0,\"param\":\"{}\"}],"
				+ "\"sync_box\":[{\"tablename\":\"clienti\",\"gguid\":\"r1\",\"tid\":20200101000000,\"command\":\"insert\","
				+ "\"cvalues\":{\"gguid\":\"r1\",\"tid\":20200101000000,\"nome\":\"Mario\"}}]}";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The zip is closed by try-with-resources before toByteArray, so its closing entries are
		// written and the bytes form a complete archive.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("estrazione.txt"));
			zip.write(data.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** The app installed on another device: preferences and databases of its own. */
	private static class SecondInstall extends ContextWrapper {
		SecondInstall(Context base) { super(base); }

		/**
		 * Preferences named "x" are read from "second_x". The three database methods below add the
		 * same prefix, so the paths of this install line up with one another.
		 */
		@Override public SharedPreferences getSharedPreferences(String name, int mode) { return super.getSharedPreferences("second_" + name, mode); }

		@Override public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
			return super.openOrCreateDatabase("second_" + name, mode, factory);
		}

		@Override public File getDatabasePath(String name) { return super.getDatabasePath("second_" + name); }

		@Override public boolean deleteDatabase(String name) { return super.deleteDatabase("second_" + name); }
	}
}
