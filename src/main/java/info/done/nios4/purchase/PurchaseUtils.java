package info.done.nios4.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.lorenzostanco.utils.Request;

import info.done.nios4.Ads;
import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.utils.ui.EmailUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Utility methods related to in-app purchases.
 */
public final class PurchaseUtils {

    /**
     * Request code for the unlock screen. onPurchaseUnlockOriginActivityResult recognizes results
     * only by this value, so both must use this same constant.
     */
    private static final int REQUEST_PURCHASE_UNLOCK = 7622;

    // Show the "Email the error" buttons after n dialog showings
    public static int finishWithErrorEmailButtonCounter = 0;
    /**
     * The counter is incremented before this check, so the email button first appears on the
     * second error dialog in the process: count 1 gives no button, count 2 or more gives one. The
     * counter is public static and shared by all activities, and nothing here resets it.
     */
    private static final int FINISH_WITH_ERROR_EMAIL_BUTTON_AFTER_RETRIES = 2;

    /**
     * No rotation for purchase activities for Android pre-Oreo.
     */
    public static void lockActivityRotationPreOreo(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ActivityUtils.lockCurrentOrientation(activity);
        }
    }

    public static void startPurchaseUnlockActivity(Activity context) {
        startPurchaseUnlockActivity(context, false);
    }

    /**
     * Orientation is locked before the launch and released only in
     * onPurchaseUnlockOriginActivityResult. The calling activity must forward its onActivityResult
     * there, or it stays locked.
     */
    public static void startPurchaseUnlockActivity(Activity context, boolean recoverOnly) {
        ActivityUtils.lockCurrentOrientation(context);

        Intent intent = new Intent(context, PurchaseUnlockActivity.class);
        intent.putExtra("recoverOnly", recoverOnly);
        context.startActivityForResult(intent, REQUEST_PURCHASE_UNLOCK);
    }

    /**
     * Check whether the produced onActivityResult is for the purchase unlock activity and handle it.
     * @return true if the activity result was handled, false otherwise
     */
    public static boolean onPurchaseUnlockOriginActivityResult(Activity activity, int requestCode) {
        // Results for other request codes are left to the caller, and the orientation lock stays
        // in place.
        if (requestCode != REQUEST_PURCHASE_UNLOCK) return false;
        ActivityUtils.unlockOrientation(activity);
        // The banner is set up again on every return from the unlock screen, whatever the result.
        Ads.setupBanner(activity);
        return true;
    }

    public interface DatabaseLabelDuplicate {
        /**
         * The database label is duplicate: the remote check reported it as already in use
         */
        void onDuplicate();

        /**
         * The database label is valid, either no remote login has been made yet or no duplicate was reported
         */
        void onProceed();
    }

    /**
     * Check whether the given database label is already in use:
     * - if the user is not logged in, <code>onProceed</code> is called
     * - if the remote check reports a "label_duplicate" error, <code>onDuplicate</code> is called
     * - otherwise <code>onProceed</code> is called
     *
     * @param databaseLabel the database label to check
     * @param seed the remote seed, if known
     */
    public static void checkDatabaseLabelDuplicate(Context context, String databaseLabel, String seed, DatabaseLabelDuplicate listener) {
        // Without a login no remote check is made, and the label is always accepted.
        if (UserLoginManager.isLogged(context)) {
            new MasterWS(context, true, false, false).addEventListener(new Request.EventListener<JSONObject>() {
                @Override
                public void onSuccess(String tag, JSONObject json) {
                    listener.onProceed();
                }

                @Override
                public void onError(String tag, String ecode, String msg) {
                    // Only the error code "label_duplicate", in any letter case, counts as a
                    // duplicate. Any other error proceeds, so a failed check never blocks the
                    // user.
                    if (StringUtils.equalsIgnoreCase(ecode, "label_duplicate")) {
                        listener.onDuplicate();
                    } else {
                        listener.onProceed();
                    }
                }
            }).request("db_check_label", new HashMap<String, String>() {{
                put("label", databaseLabel);
                // A null or blank seed is sent as an empty string.
                put("seed", StringUtils.defaultIfBlank(seed, ""));
            }});

        } else {
            listener.onProceed();
        }
    }

    public static String billingResultCodeAndMessage(BillingResult billingResult) {
        // Example: response code 3 with a blank debug message gives "Error 3: unexpected error".
        return "Error "+billingResult.getResponseCode()+": "+StringUtils.defaultIfBlank(billingResult.getDebugMessage(), "unexpected error");
    }

    public static void finishWithError(Activity activity, final String orderId, final String sku, final String technicalDetails) {
        finishWithError(activity, orderId, sku, null, null, null, technicalDetails);
    }

    public static void finishWithError(Activity activity, final String orderId, final String sku, final String accountLabel, final String cloudSize, final Integer durationMonths, final String technicalDetails) {
        // Logging happens before the finishing check, so details are recorded even when no dialog
        // is shown.
        Timber.w(StringUtils.defaultIfBlank(technicalDetails, "(no technical details)"));
        if (activity.isFinishing()) return;

        final List<String> extraLabels = new ArrayList<>();
        if (StringUtils.isNotBlank(accountLabel)) extraLabels.add(accountLabel);
        // The months label is added only together with a cloud size. A duration given alone is
        // ignored.
        if (StringUtils.isNotBlank(cloudSize)) {
            extraLabels.add(activity.getString(R.string.PURCHASE_CLOUD_SIZE, cloudSize.toUpperCase()));
            if (durationMonths != null) {
                extraLabels.add(activity.getResources().getQuantityString(R.plurals.PURCHASE_CLOUD_MONTHS_SHORT_d, durationMonths, durationMonths));
            }
        }
        if (StringUtils.isNotBlank(sku)) extraLabels.add("SKU: " + sku);
        // The locale name is always appended, so the joined label line in the email is never
        // empty.
        extraLabels.add(java.util.Locale.getDefault().getDisplayName());

        // Show an error dialog and finish the activity when dismissed
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.GENERIC_ERROR);
        builder.setMessage(R.string.PURCHASE_ERROR_LONG);
        // A null listener makes the button only dismiss the dialog. The dismiss listener then
        // finishes the activity.
        builder.setPositiveButton(R.string.CLOSE, null);
        builder.setCancelable(true);

        // Show the "Email the error" button only after one retry
        finishWithErrorEmailButtonCounter++;
        if (finishWithErrorEmailButtonCounter >= FINISH_WITH_ERROR_EMAIL_BUTTON_AFTER_RETRIES) {
            builder.setNeutralButton(R.string.PURCHASE_ERROR_EMAIL_BUTTON, (dialog, which) -> {
                EmailUtils.composeEmail(activity, activity.getString(R.string.config_nios_email), activity.getString(R.string.PURCHASE_ERROR_EMAIL_SUBJECT) + ": " + activity.getString(R.string.app_name),
                        activity.getString(R.string.PURCHASE_ERROR_EMAIL_TEXT_ORDER_ID_s, StringUtils.defaultIfBlank(orderId, "N/A")) + "\n" +
                        StringUtils.join(extraLabels, " / ") + "\n" +
                        StringUtils.defaultIfBlank(technicalDetails, "No further technical details") + "\n\n\n");
            });
        }
        // Every way out of the dialog ends in dismiss and so finishes the activity: close, email
        // (after composing), back, or an outside tap, since the dialog is cancelable.
        builder.setOnDismissListener(dialog -> activity.finish());
        builder.show();
    }

    public static void finishWithUnexpectedError(Activity activity) {
        // A finishing activity gets no dialog and is left to finish on its own.
        if (activity.isFinishing()) return;
        // Show an error dialog and finish the activity when dismissed
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.GENERIC_ERROR);
        builder.setPositiveButton(R.string.CLOSE, null);
        builder.setCancelable(true);
        builder.setOnDismissListener(dialog -> activity.finish());
        builder.show();
    }

    /**
     * Get if the app is a white label build with purchases disabled
     */
    public static boolean isWhiteLabelNoBuy(final Context context) {
        final Resources res = context.getResources();
        // Purchases are disabled only when both flags are true. A non-white-label build never
        // counts, whatever the second flag says.
        return res.getBoolean(R.bool.config_white_label) && res.getBoolean(R.bool.config_white_label_no_buy);
    }

    /**
     * Get whether Play Billing is available in the current device country.
     */
    public static boolean isPlayBillingAvailableInCountry() {
        // The country code is compared case-insensitively with this list. An empty country, from a
        // locale without a region, counts as available.
        return !StringUtils.equalsAnyIgnoreCase(java.util.Locale.getDefault().getCountry(), "CN", "CU", "IR", "MM", "SD", "SS");
    }

    public static Uri buildProductRedirectUrl(Context context, Map<String,String> params) {
        final boolean whiteLabel = context.getResources().getBoolean(R.bool.config_white_label);
        final Uri.Builder whiteLabelUriBuilder = Uri.parse(context.getString(R.string.config_product_redirect_url)).buildUpon();
        for (Map.Entry<String,String> param : params.entrySet()) {
            // In white label builds every key gets a "w_" prefix, so {id=5} becomes ?w_id=5.
            // Parameters follow the map's iteration order, and Uri.Builder encodes the values.
            whiteLabelUriBuilder.appendQueryParameter((whiteLabel ? "w_" : "") + param.getKey(), param.getValue());
        }
        return whiteLabelUriBuilder.build();
    }
}
