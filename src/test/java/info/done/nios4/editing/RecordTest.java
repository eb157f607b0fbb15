/*
 * Drives the record detail screen, DettaglioActivity, through creating, editing, duplicating and
 * inspecting records, and reads the results back through Syncone. Each test first calls local() or
 * cloud(), and both set the shared syncone field. cloud() also signs up, then creates and syncs a
 * cloud database on StandinServer, which setUp starts and tearDown stops. The static helpers open
 * a screen, find a field's view by scrolling the panel, and type into or pick from that field's
 * editor. CampoEditorTest and GridTest reuse open, field and type. Most checks poll with
 * TestUtils.waitFor instead of asserting at once.
 */
package info.done.nios4.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The record's detail screen on a database made from the shipped template: a local one, or a
 * synced cloud one for the jobs that need the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	/**
	 * gguid of a customer record from the template, used by most tests here as the record to open.
	 */
	private static final String ACME = "c0000000-0000-0000-0000-000000000001";

	/**
	 * Set by local() or cloud(); every test here calls one of them before touching it.
	 */
	private Syncone syncone;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void createARecordAndFindItInTheList() throws Exception {
		local();
		DettaglioActivity detail = open(DettaglioActivity.buildIntentForNew(TestUtils.context(), "customers", null, null));
		type(detail, "name", "Zeta Srl");
		type(detail, "employees", "7");
		// The decimal is typed with a comma and must be stored as 1500.5, as the revenue assertion
		// below checks.
		type(detail, "revenue", "1500,5");
		// The localised YES choice is expected to be stored as 1 in active.
		pick(detail, "active", detail.getString(R.string.YES));
		save(detail);
		TestUtils.waitFor(() -> syncone.modelHasRecords("customers", "name = ?", new String[]{"Zeta Srl"}));

		ContentValues zeta = syncone.modelForTable("customers", null, null, "name = ?", new String[]{"Zeta Srl"}).get(0);
		assertEquals(7L, (long) zeta.getAsLong("employees"));
		assertEquals(1500.5, zeta.getAsDouble("revenue"), 0.001);
		assertEquals(1L, (long) zeta.getAsLong("active"));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		TestUtils.waitFor(() -> TestUtils.screenTexts(home).contains("Acme Corp"));
		RecyclerView list = home.findViewById(R.id.list);
		// Scrolling to the last adapter position brings the end of the list on screen, where the
		// new record is expected to show.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		TestUtils.waitFor(() -> TestUtils.screenTexts(home).contains("Zeta Srl"));
	}

	@Test
	public void aChangeIsSavedForTheSync() throws Exception {
		cloud();
		DettaglioActivity detail = open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME));
		type(detail, "notes", "Key account");
		save(detail);
		TestUtils.waitFor(() -> "Key account".equals(syncone.modelForTable("customers", ACME).getAsString("notes")));
		// The queued change is looked up in so_sync_box by table name and gguid; assertNotNull
		// requires that one was found, and its cvalues JSON must carry the new notes.
		ContentValues queued = Syncone.getFirst(syncone.modelForTable("so_sync_box", null, null, "tablename = ? AND gguid = ?", new String[]{"customers", ACME}));
		assertNotNull(queued);
		assertEquals("Key account", new JSONObject(queued.getAsString("cvalues")).getString("notes"));
	}

	@Test
	public void anEmptyMandatoryFieldIsRefused() throws Exception {
		local();
		DettaglioActivity detail = open(DettaglioActivity.buildIntentForNew(TestUtils.context(), "customers", null, null));
		// Only employees is filled and name stays empty, so saving must show EMPTY_MANDATORY_FIELD
		// and no customer with 4321 employees may be stored.
		type(detail, "employees", "4321");
		save(detail);
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(detail.getString(R.string.EMPTY_MANDATORY_FIELD)));
		assertFalse(syncone.modelHasRecords("customers", "employees = 4321", null));
	}

	@Test
	public void aCalculatedFieldFollowsItsOperands() throws Exception {
		local();
		DettaglioActivity detail = open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME));
		type(detail, "revenue", "20000");
		type(detail, "discount", "10");
		// With revenue 20000 and discount 10, the calculated net must already read 18000, that is
		// 20000 less 10 percent, before anything is saved.
		assertEquals(18000.0, (double) field(detail, "net").getCampo().getObj(), 0.001);
		save(detail);
		TestUtils.waitFor(() -> syncone.modelForTable("customers", ACME).getAsDouble("net") == 18000.0);
	}

	@Test
	public void aPercentInAnExpressionIsAHundredthOfItsNumber() throws Exception {
		local();
		ContentValues customers = syncone.modelForTable("so_tables", null, null, "tablename = ?", new String[]{"customers"}).get(0);
		// Rewrites the customers table's expression for net to [revenue]*90%; with revenue 20000
		// the percent counts as 0.90, so net is 20000 × 0.90 = 18000.
		customers.put("expressions", "[{\"key\":\"[net]\",\"exp\":\"[revenue]*90%\"}]");
		// The changed so_tables row is stored before the screen opens, so the screen builds its
		// fields from the new expression.
		syncone.updateRecords("so_tables", Collections.singletonList(customers));
		DettaglioActivity detail = open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME));
		type(detail, "revenue", "20000");
		assertEquals(18000.0, (double) field(detail, "net").getCampo().getObj(), 0.001);
	}

	@Test
	public void anAmountStaysAsTypedWhenTheRecordIsSavedAgain() throws Exception {
		local();
		DettaglioActivity detail = open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME));
		// Typed with a comma as decimal separator; the stored double must be 1234567.89, and the
		// reopened field must show it formatted as $1,234,567.89.
		type(detail, "revenue", "1234567,89");
		save(detail);
		TestUtils.waitFor(() -> syncone.modelForTable("customers", ACME).getAsDouble("revenue") == 1234567.89);
		DettaglioActivity again = open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME));
		assertTrue(TestUtils.screenTexts(field(again, "revenue")).contains("$1,234,567.89"));
		// Only notes changes in this second save; revenue must come back exactly as stored, which
		// the zero tolerance of the last assertion checks.
		type(again, "notes", "Key account");
		save(again);
		TestUtils.waitFor(() -> "Key account".equals(syncone.modelForTable("customers", ACME).getAsString("notes")));
		assertEquals(1234567.89, syncone.modelForTable("customers", ACME).getAsDouble("revenue"), 0);
	}

	@Test
	public void duplicateARecord() throws Exception {
		local();
		DettaglioActivity detail = open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME));
		// The actions menu offers a duplicate item whose label is DUPLICATE_s filled with the
		// table title Customers.
		detail.findViewById(R.id.actions).performClick();
		TestUtils.tapMenuItem(detail.getString(R.string.DUPLICATE_s, "Customers"));
		// The duplicate is requested as a new DettaglioActivity; Robolectric does not start it, so
		// its intent is taken from the started activities and opened by hand.
		Intent duplicate = TestUtils.started(detail, DettaglioActivity.class);
		assertNotNull(duplicate);
		DettaglioActivity copy = open(duplicate);
		save(copy);
		// After the copy is saved, two customers share the name; the copy is the one whose gguid
		// differs from ACME, and it must own 2 customers_rows records linked through gguidp.
		TestUtils.waitFor(() -> syncone.modelForTable("customers", null, null, "name = ?", new String[]{"Acme Corp"}).size() == 2);
		String gguid = syncone.modelForTable("customers", null, null, "name = ? AND gguid != ?", new String[]{"Acme Corp", ACME}).get(0).getAsString("gguid");
		assertEquals(2, syncone.modelForTable("customers_rows", null, null, "gguidp = ?", new String[]{gguid}).size());
	}

	@Test
	public void seeTheRecordsHistory() throws Exception {
		local();
		// an appointment refers to Acme through a field linked to the customers
		ContentValues options = new ContentValues();
		// ntab names the table the new field links to; createField adds the field customer, of
		// type 20, to appointments with that param.
		options.put("param", "{\"ntab\":\"customers\"}");
		assertTrue(syncone.createField("appointments", "customer", 20, options));
		ContentValues appointment = syncone.modelForTable("appointments", "80000000-0000-0000-0000-000000000001");
		appointment.put("customer", "Acme Corp");
		// Sets both the link's shown text and gguid_customer, which points at ACME.
		appointment.put("gguid_customer", ACME);
		assertTrue(syncone.updateRecords("appointments", Collections.singletonList(appointment)));

		DettaglioActivity detail = open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME));
		// Switches to the STORICO tab by its label; the appointment's subject and the text
		// Appointments must then appear on screen.
		tab(detail, detail.getString(R.string.STORICO));
		TestUtils.waitFor(() -> TestUtils.screenTexts(detail).contains(appointment.getAsString("subject")));
		assertTrue(TestUtils.screenTexts(detail).contains("Appointments"));
	}

	@Test
	public void setTheCategoryAndTheAssignedUsers() throws Exception {
		cloud();
		JSONObject friend = new JSONObject().put("username", "friend@example.com").put("categories", 2).put("param", new JSONObject().put("display_name", "Friend"));
		// prepareURL gives the server address of user_add; the friend is added with categories 2
		// and the display name Friend, the text later picked from the user list.
		post(syncone.prepareURL("user_add").toString(), friend);
		// Syncing after adding the user lets so_users hold the friend before its id is read below.
		sync();
		syncone.openDatabase();
		// Sets syncsel of customers to the largest int through raw SQL, with the database opened
		// and closed around the statement.
		syncone.getSQLiteDatabase().execSQL("UPDATE so_tables SET syncsel = 2147483647 WHERE tablename = 'customers'");
		syncone.closeDatabase();
		int friendId = syncone.modelForTable("so_users", null, null, "username = ?", new String[]{"friend@example.com"}).get(0).getAsInteger("id");

		DettaglioActivity detail = open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME));
		pick(detail, "category", "Wholesale");
		// uta opens a PopupWindow; Robolectric's latest popup gives its list, in which the row
		// showing Friend is tapped.
		detail.findViewById(R.id.uta).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView users = popup.getContentView().findViewById(R.id.list);
		tapRow(users, "Friend");
		popup.dismiss();
		save(detail);
		TestUtils.waitFor(() -> "Wholesale".equals(syncone.modelForTable("customers", ACME).getAsString("category")));
		ContentValues acme = syncone.modelForTable("customers", ACME);
		assertEquals(syncone.modelForTable("so_trees", null, null, "nodename = ?", new String[]{"Wholesale"}).get(0).getAsString("gguid"), acme.getAsString("gguid_category"));
		// Treats uta as ids separated by |; padding both ends with | makes only a whole id match,
		// so id 2 would not be found inside 12 or 21.
		assertTrue(("|" + acme.getAsString("uta") + "|").contains("|" + friendId + "|"));
	}

	/** A local database made from the shipped template. */
	private void local() throws Exception {
		// Creates a local database named Shop and keeps its Syncone for the test.
		syncone = TestUtils.createLocalDatabase("Shop").syncone(TestUtils.context());
	}

	/** A cloud database of a new account, made from the shipped template and synced. */
	private void cloud() throws Exception {
		TestUtils.signUp("owner@example.com", "pass");
		String token = TestUtils.logIn("owner@example.com", "pass");
		TestUtils.createCloudDatabase(token, "Shop");
		// After the database is created, a second log-in comes before the cloud databases are read
		// from DatabaseManager; the first entry of that map is made current.
		TestUtils.logIn("owner@example.com", "pass");
		Database db = DatabaseManager.getDatabasesCloud(TestUtils.context()).values().iterator().next();
		DatabaseManager.setCurrentDatabase(TestUtils.context(), db.name);
		syncone = db.syncone(TestUtils.context());
		// Ends with a sync, so the test starts from the synced data.
		sync();
	}

	private void sync() throws Exception {
		// SyncOutcome is registered with EventBus before sync() starts, so the outcome event
		// cannot come before the subscriber exists; it is unregistered once get() is non-null.
		TestUtils.SyncOutcome synced = new TestUtils.SyncOutcome();
		EventBus.getDefault().register(synced);
		syncone.sync();
		TestUtils.waitFor(() -> synced.get() != null);
		EventBus.getDefault().unregister(synced);
	}

	private static void post(String url, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput lets the connection send a body, which makes HttpURLConnection send a POST;
		// getResponseCode completes the request and must see 200.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}

	/** The record screen of the intent, with its panel built. */
	public static DettaglioActivity open(Intent intent) throws Exception {
		DettaglioActivity activity = Robolectric.buildActivity(DettaglioActivity.class, intent).setup().get();
		// The panel's list is polled for, as it may not exist yet when setup() returns.
		TestUtils.waitFor(() -> activity.findViewById(R.id.panel_content_list) != null);
		return activity;
	}

	private static void save(DettaglioActivity activity) throws Exception {
		// Called with a condition that is true from the start; one such call comes before the
		// click on save and one after it.
		TestUtils.waitFor(() -> true);
		activity.findViewById(R.id.save).performClick();
		TestUtils.waitFor(() -> true);
	}

	private static void tab(DettaglioActivity activity, String label) {
		TabLayout tabs = activity.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (label.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
		}
	}

	/** The view of the field in the record's panel, scrolled into view. */
	public static SynconeCampoView field(DettaglioActivity activity, String name) throws Exception {
		RecyclerView list = activity.findViewById(R.id.panel_content_list);
		// A RecyclerView only keeps views for rows near the visible ones, so each position is
		// scrolled to and the view tree searched after every scroll; the first match wins, and
		// AssertionError follows when no position holds the field.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			TestUtils.waitFor(() -> true);
			SynconeCampoView found = find(list, name);
			if (found != null) return found;
		}
		throw new AssertionError("No field " + name);
	}

	private static SynconeCampoView find(View view, String name) {
		// A view matches only if it is a SynconeCampoView whose campo is set and whose
		// getNomeCampo equals the name; a view without a campo is skipped, not compared.
		if (view instanceof SynconeCampoView && ((SynconeCampoView) view).getCampo() != null && name.equals(((SynconeCampoView) view).getCampo().getNomeCampo())) {
			return (SynconeCampoView) view;
		}
		// Depth-first over the children; for a view that is not a ViewGroup the loop condition
		// fails at once and the search returns null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SynconeCampoView v = find(((ViewGroup) view).getChildAt(i), name);
			if (v != null) return v;
		}
		return null;
	}

	/** Opens the field's editor, types the text and confirms. */
	public static void type(DettaglioActivity activity, String name, String text) throws Exception {
		field(activity, name).performClick();
		// The editor sits in editor_content; its value EditText appears after the click and is
		// gone once OK is accepted, and both moments are polled.
		View editor = activity.findViewById(R.id.editor_content);
		TestUtils.waitFor(() -> editor.findViewById(R.id.value) != null);
		((EditText) editor.findViewById(R.id.value)).setText(text);
		editor.findViewById(R.id.action_ok).performClick();
		TestUtils.waitFor(() -> editor.findViewById(R.id.value) == null);
	}

	/** Opens the field's editor and taps the choice; the editor moves on to the next field, which is left. */
	private static void pick(DettaglioActivity activity, String name, String label) throws Exception {
		field(activity, name).performClick();
		View editor = activity.findViewById(R.id.editor_content);
		TestUtils.waitFor(() -> editor.findViewById(R.id.list) != null);
		ListView list = editor.findViewById(R.id.list);
		tapRow(list, label);
		// After the tap the editor replaces its list with the next field's editor; that editor is
		// cancelled when it has action_cancel, and the wait ends once no cancel button is left.
		TestUtils.waitFor(() -> editor.findViewById(R.id.list) != list);
		if (editor.findViewById(R.id.action_cancel) != null) editor.findViewById(R.id.action_cancel).performClick();
		TestUtils.waitFor(() -> editor.findViewById(R.id.action_cancel) == null);
	}

	private static void tapRow(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter with no convertView and matched on its
			// texts; performItemClick passes the position as the id as well.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(label)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("No row " + label);
	}

	private static String texts(View view) {
		// Collects each TextView's text followed by a newline, depth first, so tapRow matches a
		// label with contains even inside a longer row text.
		StringBuilder texts = new StringBuilder(view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() + "\n" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}
}
