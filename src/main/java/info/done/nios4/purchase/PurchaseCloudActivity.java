/*
 * Runs the purchase of cloud database space: onCreate reads the intent extras and opens the right
 * first screen for a new database, a renewal or an upgrade. startPurchase then either sends
 * 12-month purchases to the website or starts Play Billing. The billing path runs
 * startBillingClient → onBillingSetupFinished (SKU query) → onSkuDetailsResponse (billing flow) →
 * onPurchasesUpdated, which consumes the purchase and builds a JSON request for the master web
 * service, or holds it until the user logs in. The purchase fields survive activity recreation
 * through Icepick, and an ITEM_ALREADY_OWNED reply triggers one forced consume that restarts the
 * flow.
 */
package info.done.nios4.purchase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorenzostanco.utils.ProgressOverlay;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.home.HomeUtils;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.utils.hash.HashUtils;
import info.done.nios4.utils.locale.LocaleUtils;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.welcome.WelcomeLoginFragment;
import info.done.nios4.welcome.database.CreateDatabaseNameFragment;
import info.done.nios4.welcome.database.CreateDatabaseTemplateWebFragment;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The activity is itself the listener for billing connection, SKU details and purchase updates, so
 * each callback posts back to the UI thread before touching dialogs or fragments.
 */
public class PurchaseCloudActivity extends PurchaseCloudBaseActivity implements
        PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * Of these choices, canPurchaseOnPlayStore accepts 1 and 2 and rejects 12, which goes to the
     * website instead.
     */
    public static int[] MONTH_CHOICES = new int[]{1, 2, 12};

    /**
     * This is read from the intent on every onCreate rather than saved with Icepick, and it
     * chooses between the renew and upgrade branches.
     */
    private boolean isRenew = false;

    @State
    String purchaseSize = null;

    @State
    int purchaseMonths = 1;

    @State
    double purchaseAmount = 0.0d;

    @State
    String purchaseSku = null;

    /**
     * Guards against handling a PURCHASED update twice, and it is kept across recreation so a
     * restored activity does not resend the purchase.
     */
    @State
    boolean purchaseCompleted = false;

    /**
     * Set only once a purchase arrives, so that later error reports through finishWithError can
     * include the order id.
     */
    @State
    String purchaseOrderID = null;

    private BillingClient billingClient = null;
    /**
     * Allows only one forced-consume retry per activity instance; it is not saved, so a recreated
     * activity may try again.
     */
    private boolean triedForceConsume = false;

    protected ProgressDialog pendingPurchaseDialog = null;


    public static Intent getIntentForNew(Context context) {
        Intent intent = new Intent(context, PurchaseCloudActivity.class);
        return intent;
    }

    /**
     * A seed without a label makes onCreate ask for a database name first.
     */
    public static Intent getIntentForNew(Context context, String dbSeed) {
        Intent intent = new Intent(context, PurchaseCloudActivity.class);
        intent.putExtra("dbSeed", dbSeed);
        return intent;
    }

    /**
     * With both a seed and a label, onCreate goes straight to size selection, or to a zero-size
     * creation on builds that cannot buy.
     */
    public static Intent getIntentForNew(Context context, String dbSeed, String dbLabel) {
        Intent intent = new Intent(context, PurchaseCloudActivity.class);
        intent.putExtra("dbSeed", dbSeed);
        intent.putExtra("dbLabel", dbLabel);
        return intent;
    }

    /**
     * The renew flag makes onCreate and onPurchasesUpdated treat the database named here as a
     * renewal.
     */
    public static Intent getIntentForRenew(Context context, String dbName) {
        Intent intent = new Intent(context, PurchaseCloudActivity.class);
        intent.putExtra("renew", true);
        intent.putExtra("dbName", dbName);
        return intent;
    }

    /**
     * Without the renew flag, a named database is treated as an upgrade.
     */
    public static Intent getIntentForUpgrade(Context context, String dbName) {
        Intent intent = new Intent(context, PurchaseCloudActivity.class);
        intent.putExtra("dbName", dbName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_cloud);
        // Restores the saved purchase fields before the intent extras are read, so a recreated
        // activity resumes with its chosen SKU, size and months.
        Icepick.restoreInstanceState(this, savedInstanceState);

        String dbName = getIntent().getStringExtra("dbName");
        // A non-null database selects the renew or upgrade paths below, and later decides which
        // web page or JSON options are used.
        if (dbName != null) database = DatabaseManager.getDatabase(this, dbName);
        isRenew = getIntent().getBooleanExtra("renew", false);
        purchaseSeed = getIntent().getStringExtra("dbSeed");
        purchaseDatabaseLabel = getIntent().getStringExtra("dbLabel");

        PurchaseUtils.lockActivityRotationPreOreo(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The first screen is chosen only on first creation; after recreation no new screen is
        // loaded here.
        if (savedInstanceState == null) {
            ActivityUtils.overrideTransitionOpenWithFade(this);
            if (database == null) {
                // With both a seed and a label, the user only has to pick a size; with just a
                // seed, a name is asked first; with neither, a template is chosen.
                if (purchaseSeed != null && purchaseDatabaseLabel != null) {
                    if (PurchaseUtils.isWhiteLabelNoBuy(this)) {
                        // Crea direttamente il database con 0 caricamenti
                        startCreateZero(purchaseSeed);
                    } else {
                        // Scegliere la dimensione del database da acquistare
                        loadFragment(PurchaseCloudSizesFragment
                                .newInstanceForNew(purchaseSeed), true);
                    }
                } else if (purchaseSeed != null) {
                    // Fornire il nome del database
                    loadFragment(CreateDatabaseNameFragment
                                    .newInstance(purchaseSeed, true),
                            true);
                } else {
                    // Fornire il nome del template
                    loadFragment(CreateDatabaseTemplateWebFragment
                                    .newInstance(),
                            true);
                }
            } else {
                if (isRenew) {
                    // Rinnova il database
                    loadFragment(PurchaseCloudSizesFragment
                            .newInstanceForRenew(database), true);
                } else {
                    if (PurchaseUtils.isWhiteLabelNoBuy(this)) {
                        // Crea direttamente il database con 0 caricamenti
                        startCreateZero(purchaseSeed);
                    } else {
                        // Aggiorna il database
                        loadFragment(PurchaseCloudSizesFragment
                                .newInstanceForUpgrade(database), true);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((App) getApplication()).analyticsSendScreen("Acquisto cloud");
    }

    /**
     * Called after the user names the new database, it continues to size selection, or to direct
     * zero-size creation on builds that cannot buy.
     */
    @Override
    public void choseLabel(String newLabel) {
        super.choseLabel(newLabel);
        if (PurchaseUtils.isWhiteLabelNoBuy(this)) {
            // Crea direttamente il database con 0 caricamenti
            startCreateZero(purchaseSeed);
        } else {
            // Procedi con la scelta della dimensione del database
            loadFragment(PurchaseCloudSizesFragment
                    .newInstanceForNew(purchaseSeed));
        }
    }

    /**
     * For example, 1 or 2 months gives true, while 12 gives false and sends the purchase to the
     * website.
     */
    public static boolean canPurchaseOnPlayStore(int purchaseMonths) {
        return (purchaseMonths < 12);
    }

    public void startPurchase(String seed, String size, int months, double amount,
                              String billingPeriodName) {
        purchaseSeed = seed;
        purchaseSize = size;
        purchaseMonths = months;
        purchaseAmount = amount;
        // The SKU is built from the amount in cents and the period name, e.g. amount 5.0 with
        // period "Month" gives "cloud_500_month"; it must match a product defined in the Play
        // Store.
        purchaseSku = "cloud_" + ((int) (purchaseAmount * 100)) + "_" + billingPeriodName.toLowerCase();

        if (!canPurchaseOnPlayStore(months)) {
            // With a database, the renew or upgrade page opens; a new purchase needs both a seed
            // and a size; otherwise the activity ends with an error.
            if (database != null) {
                if (isRenew) {
                    // Rinnova un database da web
                    HomeUtils.launchCloudRenewWebPage(this, database);
                } else {
                    // Aggiorna un database da web
                    HomeUtils.launchCloudUpgradeWebPage(this, database, size);
                }
                finish();
            } else if (!isRenew && purchaseSeed != null && purchaseSize != null) {
                // Crea un database da web
                HomeUtils.launchCloudNewWebPage(this, purchaseSeed, purchaseSize, purchaseDatabaseLabel);
                finish();
            } else {
                // Dati insufficienti per proseguire l'acquisto da web
                finishWithError("Unable to proceed with 12-months purchase on website.");
            }
        } else {
            // A new or local database must first accept the cloud terms, whose callback starts
            // billing; a database already in the cloud goes straight to billing.
            if (database == null || database.local) {
                // Database globale: Chiedi di accettare le Condizioni di Servizio Cloud.
                // Database locale: Tocca la prima volta accettare le Condizioni di Servizio Cloud.
                showCloudTerms(this::startBillingClient);
            } else {
                // Database in cloud: procedi all'acquisto.
                startBillingClient();
            }
        }
    }

    /**
     * Needs an existing database and fails at once without one, and it always goes through the web
     * upgrade page.
     */
    public void startPurchaseUpgradeCloudNonZero(String size) {
        if (database == null) {
            throw new RuntimeException();
        }
        HomeUtils.launchCloudUpgradeWebPage(this, database, size);
        finish();
    }

    /**
     * Ends any earlier client before building a new one, so repeated purchase attempts do not
     * leave two connections with the same listener.
     */
    private void startBillingClient() {
        if (billingClient != null) {
            billingClient.endConnection();
        }

        // This overlay stays up through the SKU query and billing flow until onPurchasesUpdated or
        // finishWithError dismisses it.
        progress = ProgressOverlay.show(this);

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(this);
    }

    /**
     * This is also reached from forceConsume with the consume result, so an OK consume re-queries
     * the SKU and relaunches the flow.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        runOnUiThread(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The BillingClient is ready: query the SKU details.
                List<String> skuList = Collections.singletonList(purchaseSku);
                SkuDetailsParams params =
                        SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, PurchaseCloudActivity.this);
            } else {
                finishWithError(PurchaseUtils.billingResultCodeAndMessage(billingResult));
            }
        });
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        runOnUiThread(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // The query asked for one SKU, so only the first entry is used.
                    SkuDetails skuDetails = skuDetailsList.get(0);

                    User user = UserLoginManager.getUser(this);
                    // Users who are not logged in get an empty account id; otherwise an MD5 hash
                    // of their token is passed to Play.
                    String userToken = user != null ? HashUtils.md5(user.token) : "";

                    BillingFlowParams params = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(userToken)
                            .build();

                    BillingResult flowResult = billingClient.launchBillingFlow(PurchaseCloudActivity.this, params);
                    // Only a failure to launch is handled here; the outcome of the user's purchase
                    // arrives in onPurchasesUpdated.
                    if (flowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        // Figure out the reason for failure.
                        finishWithError(PurchaseUtils.billingResultCodeAndMessage(flowResult));
                    }
                } else {
                    // The SKU does not exist in Play Store.
                    FirebaseCrashlytics.getInstance()
                            .recordException(new IllegalArgumentException("Missing SKU in Play Store: " + purchaseSku));
                    finishWithError("Missing SKU in Play Store: " + purchaseSku);
                }
            } else {
                FirebaseCrashlytics.getInstance()
                        .recordException(new IllegalArgumentException("Cannot get SKU from Play Store: "
                                + PurchaseUtils.billingResultCodeAndMessage(billingResult)));
                finishWithError(PurchaseUtils.billingResultCodeAndMessage(billingResult));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        runOnUiThread(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    list != null && !list.isEmpty()) {

                // The overlay goes away for any non-empty OK update, including a pending one,
                // which then shows its own dialog.
                dismissProgress();

                // Skip additional purchases of the same SKU (i.e. duplicate purchases).
                Purchase purchase = list.get(0);

                // A pending purchase only shows a waiting dialog; a later update to PURCHASED
                // closes it and completes the purchase.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // If the purchase we received is "PURCHASED" we're done.
                    dismissPendingPurchaseDialog();
                    if (!purchaseCompleted) {
                        purchaseCompleted = true;
                        // Resets the shared error-email counter in PurchaseUtils once a purchase
                        // succeeds.
                        PurchaseUtils.finishWithErrorEmailButtonCounter = 0;

                        // Consuming the in-app product lets the same SKU be bought again later;
                        // the result is ignored.
                        billingClient.consumeAsync(ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(), (b, s1) -> {
                            // Fire and forget.
                        });

                        try {
                            JSONObject master_ws_data = new JSONObject();
                            // putOpt omits the seed when it is null, e.g. for renewals and
                            // upgrades started from a database.
                            master_ws_data.putOpt("seed", purchaseSeed);

                            JSONObject options = new JSONObject();
                            // The size is lowercased into the plan code, e.g. "XL" gives
                            // "cloud_xl"; a null size throws and is caught below.
                            options.put("v", "cloud_" + purchaseSize.toLowerCase());
                            if (database == null) {
                                if (StringUtils.isNotBlank(purchaseDatabaseLabel)) {
                                    options.put("dblabel", purchaseDatabaseLabel);
                                }
                            } else {
                                if (isRenew) {
                                    options.put("db", database.name);
                                } else {
                                    // An upgrade reports the plan it comes from: "gratis" for a
                                    // local database, or the current cloud size, e.g. "cloud_m".
                                    options.put("upgrade", database.local ? "gratis" :
                                            "cloud_" + database.cloudSize.toLowerCase());
                                    options.put("db", database.name);
                                    options.put("dblabel", database.label);
                                }
                            }
                            options.put("months", purchaseMonths);
                            options.put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
                            options.put("locale", LocaleUtils.getFirstLocaleAsString());

                            master_ws_data.put("options", options);

                            JSONObject purchaseJ = new JSONObject();
                            purchaseJ.putOpt("order_id", purchase.getOrderId());
                            purchaseJ.putOpt("package_name", purchase.getPackageName());
                            purchaseJ.putOpt("purchase_token", purchase.getPurchaseToken());
                            purchaseJ.putOpt("purchase_time", purchase.getPurchaseTime());
                            purchaseJ.putOpt("signature", purchase.getSignature());
                            // The first SKU of the purchase is sent, matching the single SKU
                            // queried earlier.
                            purchaseJ.putOpt("sku", purchase.getSkus().get(0));

                            master_ws_data.put("purchase", purchaseJ);

                            // Stored before sending, so any error raised from here on is reported
                            // with the order id.
                            purchaseOrderID = purchase.getOrderId();

                            String action = "purchase_inapp_cloud";

                            // When the user is not logged in, the action and JSON body are kept in
                            // the suspended fields instead of being sent, and the login screen is
                            // loaded.
                            if (UserLoginManager.isLogged(this)) {
                                sendPurchaseToMasterWS(action, master_ws_data, false);
                            } else {
                                suspendedMasterWSRequestAction = action;
                                suspendedMasterWSRequestBody = master_ws_data.toString();
                                loadFragment(WelcomeLoginFragment
                                        .newInstance());
                            }

                        } catch (Throwable e) {
                            finishWithError(e.getMessage());
                        }
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // If the purchase we received is "PENDING", we tell the user the card will be charged in the future.
                    showPendingPurchaseDialog();
                } else {
                    // The default state is 0 - Purchase.PurchaseState.UNSPECIFIED_STATE.
                    finishWithError("Purchase state is unspecified.");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED &&
                    !triedForceConsume) {
                triedForceConsume = true;
                startForceConsume();
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ||
                    list == null || list.isEmpty()) {
                finish();
            } else {
                finishWithError(PurchaseUtils.billingResultCodeAndMessage(billingResult));
            }
        });
    }

    /**
     * Looks for an owned PURCHASED entry with the current SKU first, and falls back to purchase
     * history; it ends with an error when neither has a match.
     */
    public void startForceConsume() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            Purchase purchaseForConsume = searchPurchasesListForConsume(
                    billingResult.getResponseCode(), list);
            if (purchaseForConsume != null) {
                forceConsume(purchaseForConsume.getPurchaseToken());
            } else {
                billingClient.queryPurchaseHistoryAsync(
                        BillingClient.SkuType.INAPP, (billingHistoryResult, purchaseHistoryRecordList) -> {
                            PurchaseHistoryRecord purchaseToRepurchase = searchPurchasesHistoryListForConsume(
                                    billingHistoryResult.getResponseCode(), purchaseHistoryRecordList);
                            if (purchaseToRepurchase != null) {
                                forceConsume(purchaseToRepurchase.getPurchaseToken());
                            } else {
                                finishWithError("Error: can't find original purchase");
                            }
                        });
            }
        });
    }

    /**
     * Whatever the consume result, it goes to onBillingSetupFinished, which either re-queries the
     * SKU or ends with that error.
     */
    private void forceConsume(String purchaseToken) {
        // Once consumed, restart the purchase flow from the SKU query.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (b, s) -> {
            onBillingSetupFinished(b);
        });
    }

    /**
     * Returns the first PURCHASED entry whose first SKU equals purchaseSku ignoring case, or null
     * for a non-OK code or no match.
     */
    public Purchase searchPurchasesListForConsume(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                        !purchase.getSkus().isEmpty() && StringUtils.equalsIgnoreCase(purchase.getSkus().get(0), purchaseSku)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * History records have no purchase state, so only the first SKU is matched, ignoring case; it
     * returns null on a non-OK code or no match.
     */
    public PurchaseHistoryRecord searchPurchasesHistoryListForConsume(int responseCode, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                if (!record.getSkus().isEmpty() && StringUtils.equalsIgnoreCase(record.getSkus().get(0), purchaseSku)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * A lost billing connection at any stage ends the purchase with a connection error.
     */
    @Override
    public void onBillingServiceDisconnected() {
        runOnUiThread(() -> finishWithError(getString(R.string.ERR_CONNECTION_LOST)));
    }

    /**
     * At most one indeterminate, non-cancelable dialog is shown, however many PENDING updates
     * arrive.
     */
    protected void showPendingPurchaseDialog() {
        if (pendingPurchaseDialog == null) {
            pendingPurchaseDialog = ProgressDialog.show(this,
                    null,
                    getString(R.string.PURCHASE_PENDING),
                    true, false);
        }
    }

    protected void dismissPendingPurchaseDialog() {
        if (pendingPurchaseDialog != null) {
            pendingPurchaseDialog.dismiss();
            pendingPurchaseDialog = null;
        }
    }

    /**
     * Clears the overlay, the progress dialog and the pending dialog, then hands the current
     * purchase fields and message to PurchaseUtils for reporting and closing.
     */
    @Override
    public void finishWithError(String error) {
        dismissProgress();
        dismissProgressDialog();
        dismissPendingPurchaseDialog();
        PurchaseUtils.finishWithError(this, purchaseOrderID, purchaseSku, purchaseSeed, purchaseSize, purchaseMonths, error);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The purchase fields go into the same Bundle after the base class has saved its own
        // state.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        // Closes the billing connection so that no callback reaches this activity after it is
        // destroyed.
        if (billingClient != null) billingClient.endConnection();
        super.onDestroy();
    }

}
