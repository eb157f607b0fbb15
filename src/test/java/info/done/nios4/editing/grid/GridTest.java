/*
 * Drives the sub-table of purchase rows on the record screen of customer ACME and checks both the
 * screen and the stored rows. It covers adding, moving and deleting rows, editing a row in its own
 * screen, percent modifiers, choosing columns, the list and gallery views, CSV export and the row
 * limit. openAcmeRows builds the screen and stores it in the activity field, which every other
 * screen helper reads, so each test calls it first. The helpers act on controls inside
 * tabella_aggiuntiva_container, then idle the main looper so posted UI work is done before the
 * next assertion. rowsInDb reads ACME's stored rows for comparison.
 */
package info.done.nios4.editing.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.android.billingclient.api.PlayAccount;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.RecordTest;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.editing.grid.preferences.GridPreferencesActivity;
import info.done.nios4.editing.grid.preferences.GridPreferencesDragDrop;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.purchase.PurchaseUnlockActivity;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of a record's sub-table, on customer Acme's purchases (customers_rows) of the shipped template. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

	/**
	 * gguid of the template customer whose purchase rows every test uses.
	 */
	private static final String ACME = "c0000000-0000-0000-0000-000000000001";

	private Database db;
	/**
	 * Set by openAcmeRows and read by every screen helper; opening the record again replaces it.
	 */
	private DettaglioActivity activity;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		db = TestUtils.createLocalDatabase("Shop");
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void addEditMoveAndDeleteRowsThenSave() throws Exception {
		openAcmeRows();
		// Switches from the default gallery to the grid, which has the header, check boxes and row
		// buttons used below.
		more(R.string.ROW_SHOW_GRID);
		tap(R.id.rows_add);
		// The new row's editor walks its fields with next: product Gizmo, quantity 3, price 20, so
		// its total is 3 × 20 = $60.00.
		type("Gizmo", R.id.next);
		type("3", R.id.next);
		type("20", R.id.action_ok);
		assertEquals(Arrays.asList("Widget", "Gadget", "Gizmo"), column(0));
		assertTrue(gridTexts().contains("$60.00"));

		// Selecting Gizmo at position 2 and moving it up swaps it with Gadget.
		check(2);
		tap(R.id.rows_move_up);
		assertEquals(Arrays.asList("Widget", "Gizmo", "Gadget"), column(0));
		// Gizmo is still selected, so check(1) clears it and check(2) selects Gadget; only Gadget
		// is removed once the dialog is confirmed.
		check(1);
		check(2);
		tap(R.id.rows_remove);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Widget", "Gizmo"), column(0));

		// Purchases total = SUM of the rows' totals: 300 + 60
		selectTab(0);
		assertTrue(TestUtils.screenTexts(RecordTest.field(activity, "purchases")).contains("$360.00"));

		activity.findViewById(R.id.save).performClick();
		Syncone syncone = db.syncone(activity);
		// Polled after save until ACME has two live rows; ordered by ind, Gizmo is second with
		// total 60.
		TestUtils.waitFor(() -> rowsInDb(syncone).size() == 2);
		assertEquals("Gizmo", rowsInDb(syncone).get(1).getAsString("product"));
		assertEquals(60.0, rowsInDb(syncone).get(1).getAsDouble("total"), 0.001);
		assertEquals(360.0, syncone.modelForTable("customers", ACME).getAsDouble("purchases"), 0.001);

		// Opening the record again rebuilds the grid from storage, so the saved order must still
		// hold.
		openAcmeRows();
		assertEquals(Arrays.asList("Widget", "Gizmo"), column(0));
	}

	@Test
	public void aRowEditedInItsOwnScreenIsRefreshedInTheRecord() throws Exception {
		ActivityController<DettaglioActivity> acme = openAcmeRows();
		more(R.string.ROW_SHOW_GRID);
		tap(R.id.rows_add);
		type("Gizmo", R.id.next);
		type("3", R.id.next);
		type("20", R.id.action_ok);
		check(2);
		// rows_open_detail opens the selected row in its own screen, after the confirmation that
		// follows.
		tap(R.id.rows_open_detail);
		// the new row is saved with the record first, so its screen opens it as typed
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The record screen is paused and stopped while the row's screen is in front, and
		// restarted afterwards through the same controller.
		acme.pause().stop();
		DettaglioActivity row = RecordTest.open(TestUtils.started(activity, DettaglioActivity.class));
		assertTrue(TestUtils.screenTexts(RecordTest.field(row, "product")).contains("Gizmo"));
		// Quantity 4 at price 20 makes the row's total 4 × 20 = 80.
		RecordTest.type(row, "qty", "4");
		row.findViewById(R.id.save).performClick();
		Syncone syncone = db.syncone(activity);
		// The new row is ACME's third stored row, so its total is read at index 2.
		TestUtils.waitFor(() -> rowsInDb(syncone).size() == 3 && rowsInDb(syncone).get(2).getAsDouble("total") == 80.0);
		row.finish();
		acme.restart().resume();
		idle();

		// back in Acme, after a tab change, the total and the grid follow the row as saved
		selectTab(0);
		// Widget 300 + Gadget 80 + Gizmo 80 = $460.00, the Gizmo row counted at its saved total.
		assertTrue(TestUtils.screenTexts(RecordTest.field(activity, "purchases")).contains("$460.00"));
		selectRowsTab();
		assertTrue(gridTexts().contains("$80.00"));
		activity.findViewById(R.id.save).performClick();
		TestUtils.waitFor(() -> syncone.modelForTable("customers", ACME).getAsDouble("purchases") == 460.0);
		assertEquals(80.0, rowsInDb(syncone).get(2).getAsDouble("total"), 0.001);
	}

	@Test
	public void percentModifierAndReset() throws Exception {
		openAcmeRows();
		more(R.string.ROW_SHOW_GRID);
		// Only Widget, at position 0, is selected, so the modifier changes that row alone.
		check(0);
		modifier(R.string.MODIFICATORE_MODIFICA_PERC_INC);
		EditText value = ShadowDialog.getLatestDialog().findViewById(R.id.value);
		value.setText("10");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A 10 percent increase on the Discount column turns Widget's $300.00 into $330.00, while
		// Gadget keeps $80.00.
		assertTrue(gridTexts().contains("$330.00"));
		assertTrue(gridTexts().contains("$80.00"));

		// Reset brings Widget back to $300.00.
		modifier(R.string.MODIFICATORE_MODIFICA_RESET);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(gridTexts().contains("$300.00"));
		assertFalse(gridTexts().contains("$330.00"));
	}

	@Test
	public void chooseAndReorderColumns() throws Exception {
		openAcmeRows();
		more(R.string.ROW_SHOW_GRID);
		assertEquals(Arrays.asList("Product", "Quantity", "Price", "Discount", "Total"), header());
		more(R.string.SELECTCOLUMNS);
		GridPreferencesActivity preferences = Robolectric.buildActivity(GridPreferencesActivity.class, TestUtils.started(activity, GridPreferencesActivity.class)).setup().get();
		RecyclerView list = preferences.findViewById(R.id.list);
		// Clears the check of the fourth entry, Discount, which is then missing from the header.
		list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.check).performClick();
		idle();
		// a drag of "Total" (row 4) onto the top row, as the drag helper reports it
		GridPreferencesDragDrop dragDrop = (GridPreferencesDragDrop) TestUtils.field(androidx.recyclerview.widget.ItemTouchHelper.class, "mCallback").get(list.getItemDecorationAt(1));
		// onMove is called directly, with no touch events, from position 4 to position 0.
		dragDrop.onMove(list, list.findViewHolderForAdapterPosition(4), list.findViewHolderForAdapterPosition(0));
		preferences.findViewById(R.id.close).performClick();
		idle();
		// the open grid shows the choice at once
		assertEquals(Arrays.asList("Total", "Product", "Quantity", "Price"), header());
	}

	@Test
	public void switchBetweenListAndGallery() throws Exception {
		openAcmeRows();
		assertTrue(rows().getAdapter() instanceof GridGalleryAdapter);
		// The gallery shows each row as product, quantity and total: Widget 2.00 at $300.00,
		// Gadget 1.00 at $80.00.
		assertEquals(Arrays.asList("Widget", "2.00", "$300.00", "Gadget", "1.00", "$80.00"), TestUtils.screenTexts(rows()));
		more(R.string.ROW_SHOW_GRID);
		assertTrue(rows().getAdapter() instanceof GridAdapter);
		assertEquals(Arrays.asList("Product", "Quantity", "Price", "Discount", "Total"), header());
		more(R.string.ROW_SHOW_LIST);
		assertTrue(rows().getAdapter() instanceof GridGalleryAdapter);
	}

	@Test
	public void exportTheRowsToCsv() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		openAcmeRows();
		more(R.string.EXPORT_CSV_EXCEL);
		// Without the unlock, export starts PurchaseUnlockActivity instead of writing the file.
		assertNotNull(TestUtils.started(activity, PurchaseUnlockActivity.class));

		// with the unlock bought
		PlayAccount.restoreUnlock();
		more(R.string.EXPORT_CSV_EXCEL);
		// The file is named after the record's title in the public Documents folder, and the test
		// polls until it exists.
		File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Acme Corp.csv");
		TestUtils.waitFor(csv::exists);
		String text = FileUtils.readFileToString(csv, StandardCharsets.UTF_8);
		// The CSV text is the failure message, so a failed run shows what was written.
		assertTrue(text, text.contains("Widget") && text.contains("Gadget") && text.contains("300"));
	}

	@Test
	public void aNewRowBeyondTheLimitIsRefused() throws Exception {
		// the rows' table counts in the group "rows", which may hold 3 records: the template has 3
		Syncone syncone = db.syncone(TestUtils.context());
		// Puts customers_rows into lgroup rows, then gives the database a quota of 3 for that
		// group and stores the database list.
		ContentValues table = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ?", new String[]{"customers_rows"}));
		table.put("lgroup", "rows");
		syncone.updateRecords("so_tables", Collections.singletonList(table));
		Database.QuotaTables quota = new Database.QuotaTables();
		quota.lgroup = "rows";
		quota.limit = 3;
		db.cloudQuotaTables.add(quota);
		DatabaseManager.updateDatabases(TestUtils.context(), Collections.singletonList(db), true, false);

		openAcmeRows();
		more(R.string.ROW_SHOW_GRID);
		tap(R.id.rows_add);
		// With 3 rows in that table already, 2 of them under ACME, the new row would be a fourth
		// and the save must be refused.
		type("Gizmo", R.id.action_ok);
		activity.findViewById(R.id.save).performClick();
		idle();
		assertTrue(TestUtils.dialogTexts().contains(activity.getString(R.string.LIMITE_RAGGIUNTO_TTL)));
		// The refused save leaves ACME's two stored rows as they were.
		assertEquals(2, rowsInDb(syncone).size());
	}

	private ActivityController<DettaglioActivity> openAcmeRows() {
		// setup() takes the screen through creation to resume; the controller is returned so a
		// test can pause, stop and restart the screen.
		ActivityController<DettaglioActivity> controller = Robolectric.buildActivity(DettaglioActivity.class, DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME)).setup();
		activity = controller.get();
		selectRowsTab();
		return controller;
	}

	private void selectRowsTab() {
		TabLayout tabs = activity.findViewById(R.id.tabs);
		// The rows tab is found by its tag, so its position among the tabs does not matter.
		for (int i = 0; i < tabs.getTabCount(); i++) if ("customers_rows".equals(tabs.getTabAt(i).getTag())) selectTab(i);
	}

	private void selectTab(int index) {
		((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
		idle();
	}

	private View grid() {
		return activity.findViewById(R.id.tabella_aggiuntiva_container);
	}

	private RecyclerView rows() {
		return grid().findViewById(R.id.rows);
	}

	private List<String> gridTexts() {
		return TestUtils.screenTexts(rows());
	}

	private List<String> header() {
		return TestUtils.screenTexts(grid().findViewById(R.id.rows_header));
	}

	/** The texts of a column, row by row. */
	private List<String> column(int index) {
		List<String> texts = new ArrayList<>();
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, so column
		// needs every row on screen.
		for (int i = 0; i < rows().getAdapter().getItemCount(); i++) {
			texts.add(TestUtils.screenTexts(rows().findViewHolderForAdapterPosition(i).itemView).get(index));
		}
		return texts;
	}

	private void tap(int id) {
		grid().findViewById(id).performClick();
		idle();
	}

	private void more(int label) {
		tap(R.id.more);
		// The overflow menu item is matched by its localised label.
		TestUtils.tapMenuItem(activity.getString(label));
		idle();
	}

	private void modifier(int action) {
		tap(R.id.rows_functions);
		// The row functions menu first asks for a column, here Discount, and then for the action.
		TestUtils.tapMenuItem("Discount");
		idle();
		TestUtils.tapMenuItem(activity.getString(action));
		idle();
	}

	/** Taps the selection box of a row. */
	private void check(int row) {
		// Calling it again on the same row clears the selection.
		rows().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.check).performClick();
		idle();
	}

	/** Types into the open field editor, then taps one of its buttons. */
	private void type(String text, int button) {
		View editor = activity.findViewById(R.id.editor_content);
		((EditText) editor.findViewById(R.id.value)).setText(text);
		editor.findViewById(button).performClick();
		idle();
	}

	private static List<ContentValues> rowsInDb(Syncone syncone) {
		// Stored rows of ACME ordered by ind, limited to those whose eli is 0.
		ListOrderedMap<String, Boolean> orderby = new ListOrderedMap<>();
		orderby.put("ind", true);
		return syncone.modelForTable("customers_rows", null, orderby, "eli = 0 AND gguidp = ?", new String[]{ACME});
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so work posted by a click is done before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
