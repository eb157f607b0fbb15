/*
 * Checks that an unlock already held by the Play account, once confirmed on the unlock screen,
 * counts as purchased and opens scripts and archives for a local database. It also checks that CSV
 * export is no longer offered for sale.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.master.Database;
import info.done.nios4.moduli.common.ModuloCSVExport;
import info.done.nios4.purchase.PurchaseUnlock;
import info.done.nios4.purchase.PurchaseUnlockActivity;
import info.done.nios4.script.ScriptUtils;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Play account here holds a bought unlock: only this test can make the billing stand-in paid. */
@RunWith(RobolectricTestRunner.class)
public class PaidUnlockTest {

	/**
	 * The server start resets the app's statics first, then the purchase is added. buyUnlock is
	 * package-private, which is why this test shares its package.
	 */
	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		PlayAccount.buyUnlock();
	}

	@After
	public void tearDown() {
		// Clearing the purchases keeps later tests from seeing an unlock.
		BillingClient.PURCHASES.clear();
		StandinServer.stop();
	}

	@Test
	public void theBoughtUnlockOpensScriptsExportAndArchives() throws Exception {
		Database db = TestUtils.createLocalDatabase("Shop");
		PurchaseUnlockActivity activity = Robolectric.buildActivity(PurchaseUnlockActivity.class).setup().get();
		// Tapping proceed in the last dialog confirms the purchase, and the screen finishes once
		// it is done.
		ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
		TestUtils.waitFor(activity::isFinishing);
		assertTrue(PurchaseUnlock.isPurchased(activity));
		Syncone syncone = db.syncone(activity);
		assertTrue(ScriptUtils.areScriptsAvailable(syncone));
		assertFalse(ModuloCSVExport.isExportPurchasable(activity));
		assertTrue(syncone.hasArchivi());
	}
}
