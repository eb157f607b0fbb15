/*
 * Robolectric tests of buying the unlock and the cloud plans for a local "Shop" database, with
 * StandinServer running and Play billing that never completes a payment. Before each test the
 * server is started and the database built, and after each test the server is stopped. upgrade
 * opens the plans screen the way the sync icon of a local database does and waits for prices,
 * while acceptCloudTerms confirms the terms dialog a plan shows. The tests check that an unpaid
 * purchase unlocks nothing, that a restore finds nothing, that the free plan moves the database to
 * the server, and that a second free plan is refused.
 */
package info.done.nios4.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.common.ModuloCSVExport;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.welcome.database.CreateDatabaseCloudTermsDialogFragment;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The unlock and the cloud plans of a local database made from the shipped template, with Play billing that never gets paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Its name identifies the local database that the cloud plans are opened for.
	 */
	private Database db;

	/**
	 * No home screen is opened here; each test builds the purchase screen it needs.
	 */
	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		db = TestUtils.createLocalDatabase("Shop");
	}

	/**
	 * Stops the server after each test, so the next setUp starts a fresh one.
	 */
	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void buyingTheUnlockEndsUnpaidAndTheLocksStay() throws Exception {
		PurchaseUnlockActivity activity = Robolectric.buildActivity(PurchaseUnlockActivity.class).setup().get();
		// The first dialog names the app in the unlock title.
		assertTrue(TestUtils.dialogTexts().contains(activity.getString(R.string.UNLOCK_PURCHASE_TITLE_USE, activity.getString(R.string.app_name))));
		ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
		// Since the purchase never gets paid, the screen finishes on its own.
		TestUtils.waitFor(activity::isFinishing);
		// After the unpaid purchase every lock stays: no unlock, no scripts, export still for
		// sale, no archives.
		assertFalse(PurchaseUnlock.isPurchased(activity));
		Syncone syncone = db.syncone(activity);
		assertFalse(ScriptUtils.areScriptsAvailable(syncone));
		assertTrue(ModuloCSVExport.isExportPurchasable(activity));
		assertFalse(syncone.hasArchivi());
	}

	@Test
	public void restoringTheUnlockFindsNothing() throws Exception {
		// The recoverOnly extra makes the screen restore a purchase instead of offering one.
		PurchaseUnlockActivity activity = Robolectric.buildActivity(PurchaseUnlockActivity.class,
				new Intent(TestUtils.context(), PurchaseUnlockActivity.class).putExtra("recoverOnly", true)).setup().get();
		// The restore ends with the failure message in a dialog.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.RESTORE_PURCHASE_FAIL)));
		assertFalse(PurchaseUnlock.isPurchased(activity));
	}

	@Test
	public void theCloudPlansListSizesAndPrices() throws Exception {
		PurchaseCloudActivity activity = upgrade();
		// Each of the three plans shows its size label and its price in euros.
		assertTrue(TestUtils.screenTexts(activity).containsAll(Arrays.asList("Cloud S", "€4.99", "Cloud M", "€9.99", "Cloud L", "€19.99")));
	}

	@Test
	public void theFreePlanMovesTheLocalDatabaseToTheCloud() throws Exception {
		TestUtils.signUp("owner@example.com", "pass");
		// The token from logging in is used later to read the server's records directly.
		String token = TestUtils.logIn("owner@example.com", "pass");
		PurchaseCloudActivity activity = upgrade();
		// The first plan button starts the free plan.
		activity.findViewById(R.id.cloud_button_0).performClick();
		acceptCloudTerms(activity);
		// The move is done once the screen finishes, the current database is no longer local and
		// has synced at least once.
		TestUtils.waitFor(() -> activity.isFinishing() && !DatabaseManager.getCurrentDatabase(activity).local
				&& DatabaseManager.getCurrentDatabase(activity).getLastSync(activity) != null);
		Database cloud = DatabaseManager.getCurrentDatabase(activity);
		assertEquals("Shop", cloud.label);
		// The move replaces the local database, so it is gone under its old name.
		assertEquals(null, DatabaseManager.getDatabase(activity, db.name));
		// The server holds the customer record copied from the local database.
		assertEquals("Acme Corp", TestUtils.serverRecords(token, cloud.name, "customers").get("c0000000-0000-0000-0000-000000000001").getString("name"));
	}

	@Test
	public void aSecondFreePlanIsRefused() throws Exception {
		TestUtils.signUp("owner@example.com", "pass");
		// The account already owns one cloud database before the free plan is asked for.
		TestUtils.createCloudDatabase(TestUtils.logIn("owner@example.com", "pass"), "Alpha");
		PurchaseCloudActivity activity = upgrade();
		activity.findViewById(R.id.cloud_button_0).performClick();
		acceptCloudTerms(activity);
		// The refusal comes as a dialog with the limit message.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.PURCHASE_CLOUD_PROVA_GRATIS_LIMIT_REACHED)));
		// After the refusal the database stays local.
		assertTrue(DatabaseManager.getDatabase(activity, db.name).local);
	}

	/** The cloud plans for the local database, as the sync icon of a local database opens them, once the prices are in. */
	private PurchaseCloudActivity upgrade() throws Exception {
		PurchaseCloudActivity activity = Robolectric.buildActivity(PurchaseCloudActivity.class,
				PurchaseCloudActivity.getIntentForUpgrade(TestUtils.context(), db.name)).setup().get();
		// The plan buttons are shown only once the prices have loaded.
		TestUtils.waitFor(() -> activity.findViewById(R.id.cloud_button_s) != null && activity.findViewById(R.id.cloud_button_s).getVisibility() == View.VISIBLE);
		return activity;
	}

	private void acceptCloudTerms(PurchaseCloudActivity activity) throws Exception {
		// The terms appear as a dialog fragment after a plan is chosen, so the test waits for it.
		TestUtils.waitFor(() -> TestUtils.dialogOf(activity.getSupportFragmentManager(), CreateDatabaseCloudTermsDialogFragment.class) != null);
		TestUtils.dialogOf(activity.getSupportFragmentManager(), CreateDatabaseCloudTermsDialogFragment.class).findViewById(R.id.accept_button).performClick();
	}
}
