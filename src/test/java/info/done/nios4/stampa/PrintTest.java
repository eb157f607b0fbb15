/*
 * Runs the record printing flow against a database named "Shop" and checks the HTML page and the
 * job handed to the print manager. setUp starts the server, creates the database and clears the
 * static fields that the two shadows fill. Each printing test opens the detail screen through
 * open(), or runs a script, and then taps PRINT. It waits for PageWebView.last, reads the loaded
 * HTML, calls pageReady() in place of the page script, and picks the first choice of the dialog
 * that follows. SystemPrintManager then records the job name and attributes that the app passed to
 * print().
 */
package info.done.nios4.stampa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.PlayAccount;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.script.ScriptTest;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Printing a record of the shipped template from the detail screen. Robolectric's WebView runs no
 * page script, so the test calls the page's ready() itself and stops where the page goes to
 * Android's print manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintTest.PageWebView.class, PrintTest.SystemPrintManager.class})
public class PrintTest {

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		TestUtils.createLocalDatabase("Shop");
		// Both captures are static and outlive a test. Clearing them here stops a value left by an
		// earlier test from satisfying the waits below at once.
		PageWebView.last = null;
		SystemPrintManager.job = null;
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void printACustomer() throws Exception {
		DettaglioActivity activity = open("customers", "c0000000-0000-0000-0000-000000000001");
		activity.findViewById(R.id.actions).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.PRINT));
		// PageWebView.last is set only when a page is loaded with a base URL, so this wait ends
		// once the print page is built.
		TestUtils.waitFor(() -> PageWebView.last != null);
		String html = shadowOf(PageWebView.last).getLastLoadDataWithBaseURL().data;
		// Passing html as the message shows the whole page when a check fails.
		assertTrue(html, html.contains("<h1>Acme Corp</h1>"));
		// The line is the quantity times the price: 2.00 x $150.00 gives $300.00.
		assertTrue(html, html.contains("Widget 2.00 x $150.00 = $300.00"));
		assertTrue(html, html.contains("Revenue: $12,000.00"));

		pageReady(PageWebView.last);
		// The choice dialog appears only after ready() has reached the app through the bridge.
		TestUtils.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 0 is the first listed choice, which is the one that goes on to the print
		// manager here, as the wait below requires.
		choice.getListView().performItemClick(null, 0, 0);
		TestUtils.waitFor(() -> SystemPrintManager.job != null);
		// The job is named after the printed record, and its attributes ask for ISO A4 paper.
		assertEquals("Acme Corp", SystemPrintManager.job);
		assertEquals(PrintAttributes.MediaSize.ISO_A4, SystemPrintManager.attributes.getMediaSize());

		// a query on a field whose value holds a quote still finds the record
		Syncone syncone = DatabaseManager.getCurrentSyncone(activity);
		ContentValues sheet = syncone.modelForTable("so_prints", "40000000-0000-0000-0000-000000000001");
		// The sheet's query now matches on name = '[name]' instead of on the gguid. The record's
		// name therefore goes inside a single-quoted literal.
		sheet.put("printmobile", sheet.getAsString("printmobile").replace("gguid = '[gguid]'\"", "name = '[name]'\""));
		ContentValues acme = syncone.modelForTable("customers", "c0000000-0000-0000-0000-000000000001");
		// The apostrophe in "Acme's Corp" falls inside that quoted literal.
		acme.put("name", "Acme's Corp");
		// && stops at the first failed update, so the customer is changed only if the sheet was
		// saved.
		assertTrue(syncone.updateRecords("so_prints", List.of(sheet)) && syncone.updateRecords("customers", List.of(acme)));
		// Cleared so that the wait below sees the second page and not the first one.
		PageWebView.last = null;
		DettaglioActivity again = open("customers", "c0000000-0000-0000-0000-000000000001");
		again.findViewById(R.id.actions).performClick();
		TestUtils.tapMenuItem(again.getString(R.string.PRINT));
		TestUtils.waitFor(() -> PageWebView.last != null);
		html = shadowOf(PageWebView.last).getLastLoadDataWithBaseURL().data;
		// The check covers only the text after the apostrophe, so it holds however the apostrophe
		// itself is written into the page.
		assertTrue(html, html.contains("s Corp</h1>"));
	}

	@Test
	public void printFromAScriptDocument() throws Exception {
		PlayAccount.restoreUnlock();
		ScriptTest.runSectionScript("Print Acme sheet");
		TestUtils.waitFor(() -> PageWebView.last != null);
		assertTrue(shadowOf(PageWebView.last).getLastLoadDataWithBaseURL().data.contains("<h1>Acme Corp</h1>"));
		pageReady(PageWebView.last);
		TestUtils.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// This test ends once any job reaches the print manager. It does not check the job's name
		// or paper size.
		TestUtils.waitFor(() -> SystemPrintManager.job != null);
	}

	@Test
	public void aSectionWithoutPrintLayoutSaysSo() throws Exception {
		DettaglioActivity activity = open("products", "90000000-0000-0000-0000-000000000001");
		activity.findViewById(R.id.actions).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.PRINT));
		// A product has no print layout, so PRINT leads to a dialog with PRINT_NO_TEMPLATE and not
		// to a page.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.PRINT_NO_TEMPLATE)));
	}

	// Builds the detail screen for editing the given record. It returns only after the actions
	// view is shown, because callers click that view straight away.
	static DettaglioActivity open(String table, String gguid) throws Exception {
		DettaglioActivity activity = Robolectric.buildActivity(DettaglioActivity.class, DettaglioActivity.buildIntentForEditing(TestUtils.context(), table, gguid)).setup().get();
		TestUtils.waitFor(() -> activity.findViewById(R.id.actions) != null && activity.findViewById(R.id.actions).isShown());
		return activity;
	}

	/** What the page's script does once laid out: tells the app, through its bridge, that it is ready. */
	static void pageReady(WebView webView) throws Exception {
		// Fetches the object the app registered under the name "JS_INTERFACE" with
		// addJavascriptInterface.
		Object bridge = shadowOf(webView).getJavascriptInterface("JS_INTERFACE");
		Method ready = bridge.getClass().getMethod("ready", int.class);
		// getMethod finds only public methods. Invoking one through a class that is not public
		// from another package still needs setAccessible.
		ready.setAccessible(true);
		ready.invoke(bridge, 100);
	}

	/** Keeps the last WebView a page was loaded into. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		static WebView last;
		@RealObject WebView real;

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			// Calling super keeps Robolectric's own record, which getLastLoadDataWithBaseURL reads
			// in the tests.
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			// real is the WebView this shadow wraps, so the tests get the view itself.
			last = real;
		}
	}

	/** Android's print manager: notes the job handed to it. */
	@Implements(android.print.PrintManager.class)
	public static class SystemPrintManager {
		static String job;
		static PrintAttributes attributes;

		@Implementation
		protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
			job = printJobName;
			attributes = printAttributes;
			// The app gets null in place of a PrintJob from this call.
			return null;
		}
	}
}
