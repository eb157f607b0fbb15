/*
 * Robolectric tests of the record-list sections of the home screen against StandinServer and a
 * local "Shop" database: listing, searching, filtering by the tree, deleting to and emptying the
 * trash, CSV export, and the product gallery's cart. Before each test the server is started, the
 * database built and the home activity opened, and after each test the server is stopped. Screens
 * that the app starts are built by hand from the intent it started, then driven in turn. The
 * helpers lay out a section's RecyclerView at a fixed size so its rows exist as child views, then
 * read titles or find a row by its title, and press works with either AlertDialog class.
 */
package info.done.nios4.moduli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PlayAccount;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.RecordTest;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.moduli.cart.CartPopupActivity;
import info.done.nios4.moduli.cart.CartSummaryActivity;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.purchase.PurchaseUnlockActivity;
import info.done.nios4.utils.ui.SearchView;
import info.done.standin.StandinServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The record-list, archive, export, gallery and cart jobs of the sections, on a local database made from the shipped template. */
@RunWith(RobolectricTestRunner.class)
public class SezioniTest {

	/**
	 * Read at the end of the trash test to check that the record is gone from storage.
	 */
	private Database db;
	private HomeActivity activity;

	/**
	 * Runs in this order before each test: start the server, build the local "Shop" database, then
	 * open the home screen on it.
	 */
	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		db = TestUtils.createLocalDatabase("Shop");
		activity = TestUtils.openHome();
	}

	/**
	 * Stops the server after each test, so the next setUp starts a fresh one.
	 */
	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void openARecordListSection() throws Exception {
		// Opening the section shows the four customers by name, in this order.
		ModuloAnagraficaFragment customers = TestUtils.openSection(activity, "Customers", ModuloAnagraficaFragment.class);
		assertEquals(List.of("Acme Corp", "Blue Ocean Ltd", "Cedar Shop", "Delta Trading"), titles(customers));
		List<String> texts = TestUtils.screenTexts(customers.requireView());
		// The total's value follows its label directly in screen order.
		assertEquals("$43,000.00", texts.get(texts.indexOf("Total revenue") + 1));
	}

	@Test
	public void searchTheList() throws Exception {
		ModuloAnagraficaFragment customers = TestUtils.openSection(activity, "Customers", ModuloAnagraficaFragment.class);
		SearchView search = customers.requireView().findViewById(R.id.search);
		// Filtering runs after the text changes, so each result is awaited rather than read at
		// once.
		search.getTextView().setText("acme");
		TestUtils.waitFor(() -> titles(customers).equals(List.of("Acme Corp")));
		search.getTextView().setText("nothing like this");
		// A search that matches nothing leaves the list empty.
		TestUtils.waitFor(() -> titles(customers).isEmpty());
		// a search without matches shows no "add new" placeholder
		assertTrue(customers.requireView().findViewById(R.id.list_empty_wrapper).getVisibility() != View.VISIBLE);
	}

	@Test
	public void filterByTheTree() throws Exception {
		ModuloAnagraficaFragment customers = TestUtils.openSection(activity, "Customers", ModuloAnagraficaFragment.class);
		// The toggle opens the tree panel beside the list.
		customers.requireView().findViewById(R.id.albero_toolbar_toggle).performClick();
		ListView tree = customers.requireView().findViewById(R.id.albero_list);
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			// A new row view is built for each position, with no view to reuse, just to read its
			// label; the matching row is then clicked with its position as id.
			View row = tree.getAdapter().getView(i, null, tree);
			if ("Retail".equals(((TextView) row.findViewById(R.id.text)).getText().toString())) tree.performItemClick(row, i, i);
		}
		// The "Retail" branch keeps two customers.
		TestUtils.waitFor(() -> titles(customers).equals(List.of("Acme Corp", "Cedar Shop")));
	}

	@Test
	public void moveARecordToTheTrashAndEmptyIt() throws Exception {
		// the trash of a local database comes with the unlock purchase
		PlayAccount.restoreUnlock();
		ModuloAnagraficaFragment customers = TestUtils.openSection(activity, "Customers", ModuloAnagraficaFragment.class);
		// Tapping the row starts the detail screen for Cedar Shop.
		row(customers, "Cedar Shop").performClick();
		// The detail screen is built from the intent the home screen started and run through its
		// lifecycle.
		Activity record = Robolectric.buildActivity(DettaglioActivity.class, TestUtils.started(activity, DettaglioActivity.class)).setup().get();
		// The actions button is tapped only once it is on screen.
		TestUtils.waitFor(() -> record.findViewById(R.id.actions) != null && record.findViewById(R.id.actions).isShown());
		record.findViewById(R.id.actions).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.DELETE));
		// The delete needs the confirmation dialog's positive button.
		press(DialogInterface.BUTTON_POSITIVE);
		// The deleted customer leaves the open list.
		TestUtils.waitFor(() -> titles(customers).equals(List.of("Acme Corp", "Blue Ocean Ltd", "Delta Trading")));

		customers.requireView().findViewById(R.id.archives).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.TRASH));
		// The trash opens as a new list fragment in the home content, so the test waits for one
		// that differs from the customers list and is resumed.
		TestUtils.waitFor(() -> TestUtils.homeContent(activity) != customers && TestUtils.homeContent(activity) instanceof ModuloAnagraficaFragment && TestUtils.homeContent(activity).isResumed());
		ModuloAnagraficaFragment trash = (ModuloAnagraficaFragment) TestUtils.homeContent(activity);
		TestUtils.waitFor(() -> titles(trash).equals(List.of("Cedar Shop")));
		trash.requireView().findViewById(R.id.actions).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.CESTINO_SVUOTA));
		// Emptying the trash also asks for confirmation.
		press(DialogInterface.BUTTON_POSITIVE);
		TestUtils.waitFor(() -> titles(trash).isEmpty());
		// Emptying the trash removes the record from the database itself, not just from the list.
		assertNull(db.syncone(activity).modelForTable("customers", "c0000000-0000-0000-0000-000000000003"));
	}

	@Test
	public void exportTheListToCsv() throws Exception {
		// Writing to the public Documents folder needs this permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ModuloAnagraficaFragment customers = TestUtils.openSection(activity, "Customers", ModuloAnagraficaFragment.class);
		// unpaid, the export leads to the purchase
		customers.requireView().findViewById(R.id.actions).performClick();
		// Without the unlock, choosing the export starts the purchase screen instead of writing a
		// file.
		TestUtils.tapMenuItem(activity.getString(R.string.EXPORT_CSV_EXCEL));
		assertNotNull(TestUtils.started(activity, PurchaseUnlockActivity.class));

		// With the unlock the same menu item writes the file.
		PlayAccount.restoreUnlock();
		customers.requireView().findViewById(R.id.actions).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.EXPORT_CSV_EXCEL));
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		// The test waits until exactly one file is in the folder, the CSV export.
		TestUtils.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1);
		List<String> lines = FileUtils.readLines(dir.listFiles()[0], StandardCharsets.UTF_8);
		// One header line plus one line for each of the four customers gives 5.
		assertEquals(5, lines.size());
		assertTrue(lines.get(0).contains("\"Name\""));
		// Each value is quoted, and revenue 12,000 is written without decimals.
		assertTrue(lines.get(1).startsWith("\"Acme Corp\"") && lines.get(1).contains("\"12000\""));
		// "open" shares the file through the app's file provider (Documents lies in the external storage, as on a phone)
		ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
		// The neutral button of the dialog shown after the export opens the file.
		press(DialogInterface.BUTTON_NEUTRAL);
		// Running the main looper's queued work lets the posted start of the chooser take place.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the view intent that carries the file's URI.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The URI is built from the provider's authority and the file's path below external
		// storage, with each space in the file name written as %20.
		assertEquals("content://info.done.nios4.provider/external/Documents/" + dir.listFiles()[0].getName().replace(" ", "%20"), view.getData().toString());
	}

	@Test
	public void putTwoProductsInTheCartAndSeeTheSummary() throws Exception {
		// Products come from the gallery section.
		ModuloGalleriaFragment products = TestUtils.openSection(activity, "Products", ModuloGalleriaFragment.class);
		addToCart(products, "Widget");
		Activity popup = addToCart(products, "Gadget");
		// The cart button of the second popup opens the summary.
		popup.findViewById(R.id.cart).performClick();

		Activity summary = Robolectric.buildActivity(CartSummaryActivity.class, TestUtils.started(popup, CartSummaryActivity.class)).setup().get();
		// The badge counts the two products, one of each.
		assertEquals("2", ((TextView) summary.findViewById(R.id.cart_badge)).getText().toString());
		List<String> texts = TestUtils.screenTexts(summary);
		assertTrue(texts.contains("Widget") && texts.contains("Gadget"));
		// The confirm button is shown once the cart holds products.
		assertTrue(summary.findViewById(R.id.cart_confirm).isShown());

		// the new customer's rows get their totals and the customer its purchases, as rows added by hand
		summary.findViewById(R.id.cart_confirm).performClick();
		// Confirming starts a new customer record, opened here from the started intent.
		DettaglioActivity customer = RecordTest.open(TestUtils.started(summary, DettaglioActivity.class));
		// The purchases field of the new customer adds up to 230.0, compared to within 0.001.
		assertEquals(230.0, (double) RecordTest.field(customer, "purchases").getCampo().getObj(), 0.001);
	}

	/** Taps the product in the gallery and adds one to the cart in the popup; returns the popup. */
	private Activity addToCart(ModuloGalleriaFragment products, String title) throws Exception {
		// Tapping a product starts the cart popup, which is then built from that intent.
		row(products, title).performClick();
		Activity popup = Robolectric.buildActivity(CartPopupActivity.class, TestUtils.started(activity, CartPopupActivity.class)).setup().get();
		popup.findViewById(R.id.cart_add).performClick();
		// The quantity button reads "1" once the add has gone through.
		TestUtils.waitFor(() -> "1".equals(((TextView) popup.findViewById(R.id.cart_q_button)).getText().toString()));
		return popup;
	}

	/** Presses a button of the dialog shown last. */
	private static void press(int button) {
		// The latest dialog may be an androidx or a framework AlertDialog; any other dialog type
		// fails the cast.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(button).performClick();
		else ((android.app.AlertDialog) d).getButton(button).performClick();
	}

	/** The list's rows, laid out. */
	private static RecyclerView rows(ModuloFragment screen) {
		// The list is measured and laid out at exactly 1000 by 4000 pixels so its rows exist as
		// child views to read.
		RecyclerView list = screen.requireView().findViewById(R.id.list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 4000);
		return list;
	}

	private static View row(ModuloFragment screen, String title) {
		RecyclerView list = rows(screen);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) return list.getChildAt(i);
		}
		// Fails the test when no laid-out row has that title.
		throw new AssertionError("No row " + title);
	}

	/** The titles of the rows the list shows. */
	private static List<String> titles(ModuloFragment screen) {
		// Rows are read in child order, which is the order the list shows.
		RecyclerView list = rows(screen);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}
}
