/*
 * Runs the Google Play Billing flow that buys or restores the one-time unlock product named by a
 * string resource, and records success through PurchaseUnlock. Unless the recoverOnly extra is
 * set, an info dialog comes first, and proceeding calls startPurchase. startPurchase connects a
 * BillingClient whose setup callback either queries the SKU and launches the purchase screen or,
 * in recover mode, searches current purchases and then purchase history. Results arrive through
 * the listener interfaces this class implements and are mostly re-posted to the UI thread. They
 * end in doUnlock, finishWithError, a pending-purchase dialog or a plain finish.
 */
package info.done.nios4.purchase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorenzostanco.utils.ProgressOverlay;
import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ActivityUtils;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity that handles the purchase, or the recovery, of the unlock In-App Purchase
 */
public class PurchaseUnlockActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, PurchaseHistoryResponseListener {

    /**
     * Request code for the cloud purchase screen started from the info dialog; onActivityResult
     * finishes this activity whenever that screen returns, whatever the result.
     */
    private static final int REQUEST_PURCHASE_CLOUD = 7629;

    /**
     * SKU declaration
     */
    private String purchaseSku;
    /**
     * Read from the intent in onCreate; when true, the info dialog is skipped and the billing
     * setup goes straight to restoring instead of buying.
     */
    private boolean recoverOnly = false;
    /**
     * Order id of the latest successful purchase update, passed on by finishWithError; it stays
     * null in recover mode and until a purchase update succeeds.
     */
    String purchaseOrderID = null;

    /**
     * Replaced on each startPurchase, with the old connection ended first, and ended again in
     * onDestroy.
     */
    private BillingClient billingClient = null;
    private ProgressDialog progress = null;
    protected ProgressDialog pendingPurchaseDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores any Icepick-saved state; onSaveInstanceState writes it back.
        Icepick.restoreInstanceState(this, savedInstanceState);

        PurchaseUtils.lockActivityRotationPreOreo(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The fade-in transition runs only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) ActivityUtils.overrideTransitionOpenWithFade(this);

        recoverOnly = getIntent().getBooleanExtra("recoverOnly", false);

        purchaseSku = getString(R.string.config_unlock_purchase_sku);

        if (!recoverOnly) {
            showInfoDialog();
        } else {
            startPurchase();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showInfoDialog() {
        // The feature list is joined into one text: items A and B become " - A", a line break,
        // then " - B". Both title lines use the same format string filled with the app name.
        @SuppressLint("InflateParams")
        View rootView = getLayoutInflater().inflate(R.layout.dialog_purchase_unlock, null);
        ((TextView) rootView.findViewById(R.id.use_unlock)).setText(getString(R.string.UNLOCK_PURCHASE_TITLE_USE, getString(R.string.app_name)));
        ((TextView) rootView.findViewById(R.id.use_demo)).setText(getString(R.string.UNLOCK_PURCHASE_TITLE_USE, getString(R.string.app_name)));
        ((TextView) rootView.findViewById(R.id.features))
                .setText(" - " + StringUtils.join(getResources().getStringArray(R.array.UNLOCK_FEATURES), "\n - "));


        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(rootView)
                .setCancelable(true)
                .create();

        // Dismissing the dialog any other way, such as cancelling it, finishes the activity; the
        // buttons below clear this listener first so that dismissing for their own action does not
        // close the activity.
        dialog.setOnDismissListener(v -> finish());


        rootView.findViewById(R.id.proceed).setOnClickListener(v -> {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            startPurchase();
        });

        Database db = DatabaseManager.getCurrentDatabase(this);
        // The cloud alternative is offered only when the current database exists and is local;
        // otherwise its whole wrapper is hidden.
        if (db != null && db.local) {
            rootView.findViewById(R.id.demo).setOnClickListener(v -> {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                // The cloud purchase is handled by another activity; this one finishes when it returns
                startActivityForResult(PurchaseCloudActivity.getIntentForUpgrade(this, db.name), REQUEST_PURCHASE_CLOUD);
            });
        } else {
            rootView.findViewById(R.id.demo_wrapper).setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Google Play Store opening
     * here is where we create the billingClient
     */
    public void startPurchase() {
        // A previous client is disconnected before it is replaced, so repeat calls do not leave a
        // second live connection.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        progress = ProgressOverlay.show(this);
        // Pending purchases are enabled, so onPurchasesUpdated can report a PENDING state, which
        // the pending dialog handles; this activity receives the purchase updates.
        billingClient = BillingClient
                .newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();
        // The setup result arrives in onBillingSetupFinished, or in onBillingServiceDisconnected
        // if the connection drops.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        // Billing callbacks are re-posted with runOnUiThread because the dialogs and finish calls
        // they lead to touch the UI.
        runOnUiThread(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (recoverOnly) {
                    startRecover();
                } else {
                    // The billing client is ready. You can query purchases here.
                    List<String> skuList = Collections.singletonList(purchaseSku);
                    // Only the configured unlock SKU is requested, as an in-app product; the
                    // answer comes to onSkuDetailsResponse.
                    billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.INAPP)
                            .build(), this);
                }
            } else {
                finishWithError(PurchaseUtils.billingResultCodeAndMessage(billingResult));
            }
        });
    }

    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        runOnUiThread(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Process the result.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // Only the first returned detail is used to build the purchase screen.
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    // launchBillingFlow only reports whether the screen could be shown; the
                    // purchase outcome arrives later in onPurchasesUpdated.
                    BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);
                    if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        finishWithError(PurchaseUtils.billingResultCodeAndMessage(responseCode));
                    }
                } else {
                    // An OK code with no details is treated as a missing SKU: it is recorded in
                    // Crashlytics before finishing with the same message.
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Missing SKU in Play Store: " + purchaseSku));
                    finishWithError("Missing SKU in Play Store: " + purchaseSku);
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Cannot get SKU from Play Store: " + PurchaseUtils.billingResultCodeAndMessage(billingResult)));
                finishWithError(PurchaseUtils.billingResultCodeAndMessage(billingResult));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        runOnUiThread(() -> {
            // success needs an OK code and at least one purchase, purchased also needs the first
            // purchase to be PURCHASED, and restore is the ITEM_ALREADY_OWNED case. For example,
            // OK with one PENDING purchase gives success true and purchased false, so there is no
            // acknowledgement, the pending dialog opens and the activity stays. ITEM_ALREADY_OWNED
            // gives restore true, so the activity unlocks with the restore message and finishes.
            boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null
                    && !purchases.isEmpty();
            boolean purchased = success && purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            boolean restore = billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;

            if (success || restore) {
                if (success) {
                    this.purchaseOrderID = purchases.get(0).getOrderId();
                    PurchaseUtils.finishWithErrorEmailButtonCounter = 0;
                    // The in-app purchase has to be acknowledged
                    if (purchased && !purchases.get(0).isAcknowledged()) {
                        // An acknowledgement is sent only for a completed purchase not yet
                        // acknowledged, and its result callback does nothing with the result.
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchases.get(0).getPurchaseToken())
                                        .build();
                        // The field is read into a local so the null check and the call use the
                        // same client.
                        BillingClient tmpClient = billingClient;
                        if (tmpClient != null) tmpClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                        });
                    }
                }

                if (success && !purchases.isEmpty() && purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    showPendingPurchaseDialog();
                } else {
                    // Any non-pending outcome closes a pending dialog left from an earlier PENDING
                    // update, then unlocks if the purchase completed or was already owned.
                    dismissPendingPurchaseDialog();
                    if (purchased || restore) {
                        // With restore set to false, doUnlock shows a toast and finishes at once.
                        doUnlock(restore ? R.string.RESTORE_PURCHASE_OK : R.string.UNLOCK_PURCHASE_PURCHASED, false);
                    }
                }
            } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED && purchases != null && !purchases.isEmpty()) {
                // Reached when the code is neither OK with purchases nor ITEM_ALREADY_OWNED nor
                // USER_CANCELED, and a non-empty list came with it; a cancel, or an error with no
                // purchases, takes the plain finish below.
                finishWithError(PurchaseUtils.billingResultCodeAndMessage(billingResult));
            } else {
                // User exited without buying
                finish();
            }
        });
    }

    public void startRecover() {
        // Recovery first checks the purchases Play reports as currently owned. Only if none
        // matches the SKU, or the query fails, does it fall back to purchase history, whose answer
        // goes to onPurchaseHistoryResponse.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (!checkPurchasesList(billingResult.getResponseCode(), list)) {
                // If queryPurchases has not found anything, try from History

                billingClient.queryPurchaseHistoryAsync(
                        BillingClient.SkuType.INAPP, PurchaseUnlockActivity.this);
            }
        });
    }

    @Override
    public void onPurchaseHistoryResponse(final BillingResult billingResult, final List<PurchaseHistoryRecord> purchasesHistoryList) {
        runOnUiThread(() -> {
            // If the history also has no matching SKU, or the query failed, the progress overlay
            // is removed and a failure dialog finishes the activity when OK is tapped.
            if (!checkPurchasesHistoryList(billingResult.getResponseCode(), purchasesHistoryList)) {
                dismissProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseUnlockActivity.this);
                builder.setMessage(R.string.RESTORE_PURCHASE_FAIL);
                builder.setPositiveButton(R.string.OK, (dialog, which) -> finish());
                builder.show();
            }
        });
    }

    /**
     * Unlocks and returns true on the first purchase whose first SKU equals the unlock SKU,
     * ignoring case; purchases with no SKU are skipped, and a non-OK code returns false without
     * reading the list.
     */
    public boolean checkPurchasesList(final int billingResultCode, final List<Purchase> purchases) {
        if (billingResultCode != BillingClient.BillingResponseCode.OK) return false;
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().isEmpty()) continue;
            if (StringUtils.equalsIgnoreCase(purchase.getSkus().get(0), purchaseSku)) {
                doUnlock(R.string.RESTORE_PURCHASE_OK, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as checkPurchasesList, applied to purchase history records.
     */
    public boolean checkPurchasesHistoryList(final int billingResultCode, final List<PurchaseHistoryRecord> purchasesHistoryList) {
        if (billingResultCode != BillingClient.BillingResponseCode.OK) return false;
        for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesHistoryList) {
            if (purchaseHistoryRecord.getSkus().isEmpty()) continue;
            if (StringUtils.equalsIgnoreCase(purchaseHistoryRecord.getSkus().get(0), purchaseSku)) {
                doUnlock(R.string.RESTORE_PURCHASE_OK, true);
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is stored before any message is shown, so the unlock holds even if the activity
     * closes before the user sees the message.
     */
    public void doUnlock(int successMessageId, boolean restore) {
        PurchaseUnlock.setPurchased(this, true);
        if (restore) {
            // When restoring, show the message in a dialog
            // because the toast might not show if the activity is closed in the meantime
            dismissProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseUnlockActivity.this);
            builder.setMessage(successMessageId);
            builder.setPositiveButton(R.string.OK, (dialog, which) -> PurchaseUnlockActivity.this.finish());
            builder.show();
        } else {
            ToastQueue.enqueue(this, successMessageId, Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        runOnUiThread(() -> {
            // A lost connection at any stage ends the activity with the connection-lost error.
            finishWithError(getString(R.string.ERR_CONNECTION_LOST));
        });
    }

    /**
     * Questo metodo permette la chiusura del dialog creato
     */
    private void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    protected void showPendingPurchaseDialog() {
        // Shown only once: repeated PENDING updates reuse the open dialog, which the user cannot
        // cancel.
        if (pendingPurchaseDialog == null) {
            pendingPurchaseDialog = ProgressDialog.show(this, null,
                    getString(R.string.PURCHASE_PENDING), true, false);
        }

    }

    protected void dismissPendingPurchaseDialog() {
        if (pendingPurchaseDialog != null) {
            pendingPurchaseDialog.dismiss();
            pendingPurchaseDialog = null;
        }
    }

    /**
     * Funzione alla quale si aggrappa l'errore, se avviene
     */
    public void finishWithError(String msg) {
        // Both dialogs are closed before PurchaseUtils.finishWithError handles the message
        // together with the order id and SKU.
        dismissProgress();
        dismissPendingPurchaseDialog();
        PurchaseUtils.finishWithError(this, purchaseOrderID, purchaseSku, msg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }


    @Override
    public void finish() {
        super.finish();
        // Overriding finish makes each finish call in this class close with the fade transition.
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection when the activity is destroyed, so the client does not
        // outlive it.
        if (billingClient != null) billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the cloud purchase screen, success or not, simply finishes this
        // activity; other request codes go to the default handling.
        if (requestCode == REQUEST_PURCHASE_CLOUD) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
