/*
 * Tests the settings screen of a cloud database that setUp syncs and makes current, logged in as
 * its owner. Each test opens one tab through open, edits values in inline editors or dialogs, and
 * confirms the save prompt through answer. It then checks the saved rows through the database's
 * Syncone, usually with waitFor because saving runs in the background, or checks the effect in
 * another screen such as a record editor or a grid. The fields db, token and activity are shared
 * with the helpers: open replaces activity on every call, so answer and addUser act on the
 * settings screen opened most recently. syncServer reuses the owner's token to call the sync
 * server directly.
 */
package info.done.nios4.settaggi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.editing.grid.GridActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAutoSync;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen of a synced cloud database of the shipped template, opened by its owner. */
@RunWith(RobolectricTestRunner.class)
public class SettaggiTest {

	/**
	 * Id of the customer record whose level is changed through the edited list of levels.
	 */
	private static final String ACME = "c0000000-0000-0000-0000-000000000001";

	private Database db;
	/**
	 * Owner's token from syncedCloudDatabase, sent in syncServer's query so that server-side
	 * changes are made as the owner.
	 */
	private String token;
	private SettaggiActivity activity;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		token = TestUtils.syncedCloudDatabase();
		// Set to the database that syncedCloudDatabase made current; aNonAdminCantOpenTheSettings
		// reloads it after logging in as another user.
		db = DatabaseManager.getCurrentDatabase(TestUtils.context());
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void editTheCompanyDataAndSave() throws Exception {
		open("Your data");
		// Tapping the shown company name opens an inline editor, whose value field appears
		// asynchronously.
		TestUtils.tapText(activity.findViewById(R.id.container), "My Company");
		TestUtils.waitFor(() -> activity.findViewById(R.id.value) != null);
		((EditText) activity.findViewById(R.id.value)).setText("Acme Holding");
		// action_ok only commits the inline editor; the change is saved after close raises the
		// pending-changes prompt and it is answered with save.
		TestUtils.click(activity, R.id.action_ok);
		TestUtils.click(activity, R.id.close);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		Syncone syncone = db.syncone(activity);
		TestUtils.waitFor(() -> "Acme Holding".equals(SettaggiActivity.infoGet(syncone).getAsString("company")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void switchAutoSyncOffAndOn() throws Exception {
		open("Settings");
		CheckBox autoSync = activity.findViewById(R.id.auto_sync);
		// Auto sync starts enabled on a synced database, and each click writes the setting at
		// once, with no save prompt.
		assertTrue(autoSync.isChecked());
		autoSync.performClick();
		assertFalse(SynconeAutoSync.isEnabled(activity));
		autoSync.performClick();
		assertTrue(SynconeAutoSync.isEnabled(activity));
	}

	@Test
	public void addAListValueAndPickItInARecord() throws Exception {
		open("Lists");
		TestUtils.tapText(activity.findViewById(R.id.container), "Levels");
		ElenchiEditorActivity lists = Robolectric.buildActivity(ElenchiEditorActivity.class, TestUtils.started(activity, ElenchiEditorActivity.class)).setup().get();
		TestUtils.click(lists, R.id.toolbar_rows_add);
		RecyclerView rows = lists.findViewById(R.id.rows_list);
		// The list shows the existing rows plus the new empty one, so four children are expected
		// after one add.
		TestUtils.waitFor(() -> rows.getChildCount() == 4);
		// Child 1 of a row is its value cell; tapping it opens the editor where the new value is
		// typed.
		TestUtils.click(((ViewGroup) rows.getChildAt(3)).getChildAt(1));
		TestUtils.waitFor(() -> lists.findViewById(R.id.value) != null);
		((EditText) lists.findViewById(R.id.value)).setText("Platinum");
		TestUtils.click(lists, R.id.action_ok);
		TestUtils.click(lists, R.id.btn_close);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		TestUtils.waitFor(lists::isFinishing);

		DettaglioActivity record = Robolectric.buildActivity(DettaglioActivity.class, DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME)).setup().get();
		// Tapping the record's current level opens a chooser that must already list Platinum; the
		// pick is kept, because the level is saved as Platinum after action_cancel only closes the
		// chooser.
		TestUtils.tapText(record.findViewById(R.id.dettaglio_container), "Silver");
		TestUtils.tapText(record.findViewById(R.id.editor_content), "Platinum");
		TestUtils.click(record, R.id.action_cancel);
		TestUtils.click(record, R.id.save);
		Syncone syncone = db.syncone(TestUtils.context());
		TestUtils.waitFor(() -> "Platinum".equals(syncone.modelForTable("customers", ACME).getAsString("level")));
	}

	@Test
	public void openAnAccessoryTableInItsGrid() throws Exception {
		open("Tables");
		TestUtils.tapText(activity.findViewById(R.id.container), "Payment methods");
		GridActivity grid = Robolectric.buildActivity(GridActivity.class, TestUtils.started(activity, GridActivity.class)).setup().get();
		TestUtils.waitFor(() -> TestUtils.screenTexts(grid).containsAll(List.of("Cash", "Card")));
	}

	@Test
	public void setACounterAndNumberTheNextRecordFromIt() throws Exception {
		open("Counters");
		RecyclerView rows = activity.findViewById(R.id.rows);
		TestUtils.waitFor(() -> rows.getChildCount() == 1);
		// Only one counter row is expected, and child 2 is its value cell.
		TestUtils.click(((ViewGroup) rows.getChildAt(0)).getChildAt(2));
		TestUtils.waitFor(() -> activity.findViewById(R.id.value) != null);
		((EditText) activity.findViewById(R.id.value)).setText("100");
		TestUtils.click(activity, R.id.action_ok);
		TestUtils.click(activity, R.id.close);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		TestUtils.waitFor(activity::isFinishing);

		DettaglioActivity record = Robolectric.buildActivity(DettaglioActivity.class, DettaglioActivity.buildIntentForNew(TestUtils.context(), "customers", null, null)).setup().get();
		TestUtils.tapText(record.findViewById(R.id.dettaglio_container), "Name");
		TestUtils.waitFor(() -> record.findViewById(R.id.value) != null);
		((EditText) record.findViewById(R.id.value)).setText("Zeta Ltd");
		TestUtils.click(record, R.id.action_ok);
		TestUtils.click(record, R.id.save);
		Syncone syncone = db.syncone(TestUtils.context());
		TestUtils.waitFor(() -> syncone.modelHasRecords("customers", "name = ?", new String[]{"Zeta Ltd"}));
		// The counter was set to 100 and the next new customer gets number 101, so the stored
		// value is the last number used and not the next one.
		assertEquals("101", syncone.modelForTable("customers", null, null, "name = ?", new String[]{"Zeta Ltd"}).get(0).getAsString("number"));
	}

	@Test
	public void changeADefaultValueAddAnArchiveAndAnAllocator() throws Exception {
		Syncone syncone = db.syncone(TestUtils.context());
		open("Default values");
		// The default value shown as "22" is edited to 21, and the check reads it back from its
		// so_constant row by that row's fixed id.
		TestUtils.tapText(activity.findViewById(R.id.container), "22");
		TestUtils.waitFor(() -> activity.findViewById(R.id.value) != null);
		((EditText) activity.findViewById(R.id.value)).setText("21");
		TestUtils.click(activity, R.id.action_ok);
		TestUtils.click(activity, R.id.close);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		TestUtils.waitFor(() -> "21".equals(syncone.modelForTable("so_constant", "b1000000-0000-0000-0000-000000000001").getAsString("constantvalue")));

		open("Archives");
		TestUtils.click(activity, R.id.rows_add);
		TestUtils.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.nome) != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nome)).setText("Old products");
		Spinner tables = dialog.findViewById(R.id.tabella);
		// Selects the spinner entry whose text is "products"; if several entries matched, the last
		// one would stay selected.
		for (int i = 0; i < tables.getCount(); i++) if ("products".equals(tables.getItemAtPosition(i))) tables.setSelection(i);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtils.waitFor(() -> TestUtils.screenTexts(activity.findViewById(R.id.container)).contains("Old products"));
		// The new archive must be stored with arcindex 1, which makes it the first archive of the
		// products table.
		assertTrue(syncone.modelHasRecords("so_archives", "tablename = ? AND archivename = ? AND arcindex = 1", new String[]{"products", "Old products"}));

		open("Payment terms");
		TestUtils.click(activity, R.id.add);
		RipartitoriEditorActivity allocator = Robolectric.buildActivity(RipartitoriEditorActivity.class, TestUtils.started(activity, RipartitoriEditorActivity.class)).setup().get();
		TestUtils.click(allocator, R.id.actions);
		// The new allocator is named through the RENAME menu item, and the saved row is later
		// found by that name.
		TestUtils.tapMenuItem(allocator.getString(R.string.RENAME));
		TestUtils.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.value) != null);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.value)).setText("60 days");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtils.click(allocator, R.id.row_add_button);
		RecyclerView rows = allocator.findViewById(R.id.recyclerView);
		TestUtils.waitFor(() -> rows.getChildCount() == 1);
		// Child 1 of the single row is its value cell; the 60 typed here is saved as key G of the
		// first object in the allocatorvalue JSON array.
		TestUtils.click(((ViewGroup) rows.getChildAt(0)).getChildAt(1));
		TestUtils.waitFor(() -> allocator.findViewById(R.id.value) != null);
		((EditText) allocator.findViewById(R.id.value)).setText("60");
		TestUtils.click(allocator, R.id.action_ok);
		TestUtils.click(allocator, R.id.home);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		TestUtils.waitFor(allocator::isFinishing);
		ContentValues saved = syncone.modelForTable("so_allocators", null, null, "allocatorname = ?", new String[]{"60 days"}).get(0);
		assertEquals(60, new JSONArray(saved.getAsString("allocatorvalue")).getJSONObject(0).getInt("G"));
	}

	@Test
	public void addACloudUserAndRemoveOne() throws Exception {
		open("Users");
		View grid = activity.findViewById(R.id.container);
		addUser("new@example.com");
		// The same address is added twice, so saving fails and shows the DUPUSER message followed
		// by the address in brackets.
		addUser("new@example.com");
		TestUtils.click(activity, R.id.close);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.DUPUSER) + " (new@example.com)"));
		// After the error dialog is dismissed both rows are still on screen; removing one of them
		// lets the next save go through.
		ShadowDialog.getLatestDialog().dismiss();

		TestUtils.tapText(grid, "new@example.com");
		TestUtils.click(activity, R.id.rows_remove);
		TestUtils.click(activity, R.id.close);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		// Saving a removal raises a second dialog, with the MESSINVUSER message, which must be
		// confirmed as well.
		answer(R.string.MESSINVUSER, DialogInterface.BUTTON_POSITIVE);
		TestUtils.waitFor(activity::isFinishing);
		Syncone syncone = db.syncone(TestUtils.context());
		// Only one of the two duplicate rows was removed, so the address must still be saved once.
		assertTrue(syncone.modelHasRecords("so_users", "username = ?", new String[]{"new@example.com"}));

		open("Users");
		TestUtils.tapText(activity.findViewById(R.id.container), "new@example.com");
		TestUtils.click(activity, R.id.rows_remove);
		TestUtils.click(activity, R.id.close);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		TestUtils.waitFor(activity::isFinishing);
		assertFalse(syncone.modelHasRecords("so_users", "username = ?", new String[]{"new@example.com"}));
		// The owner's own user row must survive removing another user.
		assertTrue(syncone.modelHasRecords("so_users", "username = ?", new String[]{"owner@example.com"}));
	}

	/** Adds a row for the e-mail address with the users tab's add button. */
	private void addUser(String email) throws Exception {
		TestUtils.click(activity, R.id.rows_add);
		// isShowing is checked too, because on the second call the latest dialog can still be the
		// closed one from the first add.
		TestUtils.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.email) != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.email)).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void hideASectionFromAUserCategory() throws Exception {
		open("Sections");
		RecyclerView rows = activity.findViewById(R.id.rows);
		// The Sections tab lists five rows, and the fifth is the Map section, shown as visible.
		TestUtils.waitFor(() -> rows.getChildCount() == 5);
		ViewGroup map = (ViewGroup) rows.getChildAt(4);
		assertEquals("[Map, Yes]", TestUtils.screenTexts(map).toString());
		// Child 2 is the visibility cell; choosing No in its editor hides the section, and
		// action_cancel then only closes the editor.
		TestUtils.click(map.getChildAt(2));
		TestUtils.tapText(activity.findViewById(R.id.editor_content), activity.getString(R.string.NO));
		TestUtils.click(activity, R.id.action_cancel);
		TestUtils.click(activity, R.id.close);
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		Syncone syncone = db.syncone(TestUtils.context());
		TestUtils.waitFor(activity::isFinishing);
		long permission = syncone.getUserPermission();
		for (ContentValues section : syncone.modelForTable("so_forms", null, null, null, null)) {
			// A section is shown when its displayable mask shares a bit with the user's
			// permission; with permission 1, for example, a mask of 3 shows and a mask of 2 hides.
			boolean shown = (section.getAsLong("displayable") & permission) != 0;
			assertEquals(section.getAsString("formlabel"), !"Map".equals(section.getAsString("formlabel")), shown);
		}
	}

	@Test
	public void aNonAdminCantOpenTheSettings() throws Exception {
		// The guest is added as a plain user in category 1 with is_admin 0.
		JSONObject guest = new JSONObject().put("username", "guest@example.com").put("categories", 1).put("param", new JSONObject().put("is_user", 1).put("is_admin", 0));
		assertEquals("OK", syncServer("user_add", guest).getString("result"));
		TestUtils.signUp("guest@example.com", "pass");
		TestUtils.logIn("guest@example.com", "pass");
		// After logging in as the guest, the same database is selected again and reloaded, and
		// then synced so that it carries the guest's rights.
		DatabaseManager.setCurrentDatabase(TestUtils.context(), db.name);
		db = DatabaseManager.getCurrentDatabase(TestUtils.context());
		TestUtils.syncAndWait(db);
		// Without admin settings the screen finishes during setup, before any tab can be used.
		assertFalse(db.syncone(TestUtils.context()).hasAdminSettings());
		activity = Robolectric.buildActivity(SettaggiActivity.class).setup().get();
		assertTrue(activity.isFinishing());
	}

	/** Calls the stand-in sync server on the database as its owner. */
	private JSONObject syncServer(String action, JSONObject body) throws Exception {
		// The action, database name and owner token go in the query string; setDoOutput makes the
		// request a POST carrying the JSON body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/sync/?action=" + action + "&db=" + db.name + "&token=" + token).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The reply is read as UTF-8 JSON; an HTTP error status makes getInputStream throw instead
		// of returning a body.
		return new JSONObject(IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8));
	}

	/** Opens the settings on the tab with the label. */
	private void open(String tab) throws Exception {
		// Each call builds a new settings activity, so state left from an earlier open, such as a
		// finished screen, is not reused.
		activity = Robolectric.buildActivity(SettaggiActivity.class).setup().get();
		TabLayout tabs = activity.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// The tab is matched by its visible text; if no tab matches, the wait below is never
			// satisfied.
			if (tab.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
		}
		TestUtils.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null
				&& tab.contentEquals(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
	}

	/** Presses a button of the dialog showing the message. */
	private void answer(int message, int button) throws Exception {
		// The button is pressed on the latest dialog, which is taken to be the one showing the
		// awaited message.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(message)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}
}
