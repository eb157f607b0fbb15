package info.done.nios4.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.purchase.PurchaseCloudActivity;
import info.done.nios4.welcome.database.CreateDatabaseSettaggiUtentiActivity;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A free cloud database of the shipped template, open on the home screen after its first sync. */
@RunWith(RobolectricTestRunner.class)
public class CloudDatabaseTest {

	/**
	 * gguid of the template's customer whose name starts as "Acme Corp". The sync test edits this
	 * record and the conversion test checks it survived.
	 */
	private static final String ACME = "c0000000-0000-0000-0000-000000000001";

	/**
	 * Outcome of the latest finished sync, as posted on the EventBus. Null means no sync has ended
	 * since it was last cleared, and the tests assert true after a sync they expect to succeed.
	 */
	private final TestUtils.SyncOutcome synced = new TestUtils.SyncOutcome();
	private HomeActivity activity;
	private Database db;
	/**
	 * Session token from the first login. It is used to create the database and to read records
	 * straight from the server.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		TestUtils.signUp("owner@example.com", "pass");
		token = TestUtils.logIn("owner@example.com", "pass");
		TestUtils.createCloudDatabase(token, "Shop");
		// Logs in again now that the database exists. The next line takes the first cloud
		// database, and iterator().next() throws NoSuchElementException if that map is empty.
		TestUtils.logIn("owner@example.com", "pass");
		db = DatabaseManager.getDatabasesCloud(TestUtils.context()).values().iterator().next();
		DatabaseManager.setCurrentDatabase(TestUtils.context(), db.name);
		EventBus.getDefault().register(synced);
		activity = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		TestUtils.waitFor(() -> synced.get() != null);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(synced);
		StandinServer.stop();
	}

	@Test
	public void syncWithTheSyncIcon() throws Exception {
		assertTrue(synced.get());
		// Edits the record through the local Syncone, so only a sync can carry the new name to the
		// server.
		Syncone syncone = db.syncone(activity);
		ContentValues acme = syncone.modelForTable("customers", ACME);
		assertEquals("Acme Corp", acme.getAsString("name"));
		acme.put("name", "Acme Ltd");
		assertTrue(syncone.updateRecords("customers", Collections.singletonList(acme)));
		sync();
		assertTrue(synced.get());
		// Reads the server's copy with the owner's token, which proves the sync pushed "Acme Ltd"
		// rather than only storing it locally.
		assertEquals("Acme Ltd", TestUtils.serverRecords(token, db.name, "customers").get(ACME).getString("name"));
	}

	@Test
	public void anExpiredFreeDatabaseOffersTheUpgradeOnSync() throws Exception {
		// With the expiry moved into the past, the next sync makes the app show a dialog offering
		// UPGRADE_CLOUD. Its positive button leads to the purchase screen.
		expireOnServer();
		sync();
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.UPGRADE_CLOUD)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent upgrade = TestUtils.started(activity, PurchaseCloudActivity.class);
		assertEquals(db.name, upgrade.getStringExtra("dbName"));
		// The default is false, so this passes whether "renew" is false or absent: the screen
		// opens for a first purchase, not a renewal.
		assertFalse(upgrade.getBooleanExtra("renew", false));
	}

	@Test
	public void convertAnExpiredDatabaseToLocal() throws Exception {
		expireOnServer();
		sync();
		// The same expiry dialog also carries CLOUD_TO_LOCAL_CONVERT. Its negative button asks for
		// a second confirmation before anything is converted.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.CLOUD_TO_LOCAL_CONVERT)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.CLOUD_TO_LOCAL_CONVERT_CONFIRM)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtils.waitFor(() -> {
			Database current = DatabaseManager.getCurrentDatabase(activity);
			// The current database can be null for a while during conversion, hence the check
			// before reading local.
			return current != null && current.local;
		});
		Database local = DatabaseManager.getCurrentDatabase(activity);
		// The local copy keeps the cloud label and the template data, shown by the customer read
		// on the next line.
		assertEquals("Shop", local.label);
		assertEquals("Acme Corp", local.syncone(activity).modelForTable("customers", ACME).getAsString("name"));
	}

	@Test
	public void inviteAUser() throws Exception {
		CreateDatabaseSettaggiUtentiActivity invite = Robolectric.buildActivity(CreateDatabaseSettaggiUtentiActivity.class,
				new Intent(activity, CreateDatabaseSettaggiUtentiActivity.class).putExtra("pulsante", true)).setup().get();
		// Adds an empty user row to the list. Idling lets it be laid out before its email field is
		// looked up.
		invite.findViewById(R.id.add_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup newUsers = invite.findViewById(R.id.list);
		((EditText) newUsers.getChildAt(0).findViewById(R.id.email)).setText("friend@example.com");
		synced.set(null);
		invite.findViewById(R.id.save).performClick();
		// Saving shows MESSINVUSER, and confirming it makes the screen finish once the invite is
		// done.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(invite.getString(R.string.MESSINVUSER)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtils.waitFor(invite::isFinishing);
		assertTrue(db.syncone(activity).modelHasRecords("so_users", "username = ?", new String[]{"friend@example.com"}));
		String mails = IOUtils.toString(new URL("http://127.0.0.1:8765/outbox?to=friend@example.com"), StandardCharsets.UTF_8);
		assertEquals(1, new JSONObject(mails).getJSONArray("mails").length());

		// the screen turned while the invite is sent, then the app in the background while it syncs
		ActivityController<CreateDatabaseSettaggiUtentiActivity> again = Robolectric.buildActivity(CreateDatabaseSettaggiUtentiActivity.class,
				new Intent(activity, CreateDatabaseSettaggiUtentiActivity.class)).setup();
		again.get().findViewById(R.id.add_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ((ViewGroup) again.get().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.email)).setText("mate@example.com");
		again.get().findViewById(R.id.save).performClick();
		// Recreates the screen right after save, while the invite is in progress. The confirm
		// dialog must still appear and the second user must still be added.
		again.recreate();
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(invite.getString(R.string.MESSINVUSER)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Moves the screen to the background before it finishes, so the follow-up sync runs while
		// the app is not in front.
		again.pause().stop();
		TestUtils.waitFor(again.get()::isFinishing);
		assertTrue(db.syncone(activity).modelHasRecords("so_users", "username = ?", new String[]{"mate@example.com"}));
	}

	/** Taps the sync icon and its "Sync" item; returns when the sync is over. */
	private void sync() throws Exception {
		synced.set(null);
		activity.findViewById(R.id.sync_icon).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.SYNC));
		TestUtils.waitFor(() -> synced.get() != null);
	}

	/** Moves the database's expiry on the stand-in server into the past. */
	private void expireOnServer() throws Exception {
		// Reads the static "state" object of StandinServer, hence the null receiver.
		Object server = TestUtils.field(StandinServer.class, "state").get(null);
		// Server-side record of this database, taken from the "dbs" map keyed by the database
		// name.
		Object serverDb = ((Map<?, ?>) TestUtils.field(server.getClass(), "dbs").get(server)).get(db.name);
		// Overwrites the long field "scadenza" in place. The next sync sees the new value without
		// a restart.
		TestUtils.field(serverDb.getClass(), "scadenza").setLong(serverDb, 20000101000000L);
	}
}
