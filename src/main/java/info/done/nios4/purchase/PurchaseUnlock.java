/*
 * Keeps the unlock-purchase flag in a private SharedPreferences file and decides whether the
 * unlock feature applies to this build at all.
 */
package info.done.nios4.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import info.done.nios4.R;

/**
 * The SharedPreferences where we store whether the lock-removing In-App Purchase was successful
 */
public final class PurchaseUnlock {
    private static String SP_NAME = "puk";
    private static String SP_KEY_PURCHASED = "b";

    /**
     * True only when the resource flag is on and PurchaseUtils.isWhiteLabelNoBuy returns false.
     */
    public static boolean isEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.config_enable_unlock_purchase) &&
                !PurchaseUtils.isWhiteLabelNoBuy(context);
    }

    /**
     * A stored true is ignored while the feature is disabled, so this returns false then; a
     * missing key also counts as not purchased.
     */
    public static boolean isPurchased(Context context) {
        return isEnabled(context) &&
                getSharedPreferences(context).getBoolean(SP_KEY_PURCHASED, false);
    }

    /**
     * Writes whether or not the feature is enabled; apply saves asynchronously.
     */
    public static void setPurchased(Context context, boolean purchased) {
        getSharedPreferences(context).edit().putBoolean(SP_KEY_PURCHASED, purchased).apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, 0);
    }
}
