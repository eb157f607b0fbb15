package com.android.billingclient.api;

import android.content.Intent;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.purchase.PurchaseUnlock;
import info.done.nios4.purchase.PurchaseUnlockActivity;

import org.robolectric.Robolectric;

/** Test code only: the Play account of a test that has bought the unlock. */
public final class PlayAccount {

	/** The account holds the bought unlock. */
	static void buyUnlock() {
		BillingClient.PURCHASES.add(new Purchase(TestUtils.context().getString(R.string.config_unlock_purchase_sku), Purchase.PurchaseState.PURCHASED, "GPA.0001", "token-1", "info.done.nios4", 0L, "signature"));
	}

	/** The account holds the bought unlock, and the app restores it as its restore screen does. */
	public static void restoreUnlock() throws Exception {
		buyUnlock();
		try {
			PurchaseUnlockActivity activity = Robolectric.buildActivity(PurchaseUnlockActivity.class,
					new Intent(TestUtils.context(), PurchaseUnlockActivity.class).putExtra("recoverOnly", true)).setup().get();
			TestUtils.waitFor(() -> PurchaseUnlock.isPurchased(activity));
		} finally {
			BillingClient.PURCHASES.clear();
		}
	}
}
