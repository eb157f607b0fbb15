/*
 * Runs the flow that buys or creates a cloud database: the user accepts the cloud terms, a JSON
 * request body is built, MasterWS sends it, and the database in the reply is registered. That
 * database then becomes current, receives migrated local data, or is synced. If the user is not
 * logged in, the action and body are parked in the suspended fields and the login fragment is
 * shown; the EventBus login event then resends them. A duplicate label parks the request the same
 * way and opens the naming step. Migration progress, success and error also arrive as EventBus
 * events.
 */
package info.done.nios4.purchase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterStat;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.utils.locale.LocaleUtils;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.welcome.WelcomeLoginFragment;
import info.done.nios4.welcome.WelcomeSignupFragment;
import info.done.nios4.welcome.WelcomeSignupPrivacyFragment;
import info.done.nios4.welcome.database.CreateDatabaseCloudTermsDialogFragment;
import info.done.nios4.welcome.database.CreateDatabaseNameFragment;
import info.done.nios4.welcome.database.CreateDatabaseTemplateWebFragment;
import info.done.syncone.SynconeMigrateLocalToCloud;

import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login and signup fragments call this activity through their Owner interfaces to swap the
 * fragment in the container.
 */
public abstract class PurchaseCloudBaseActivity extends AppCompatActivity implements WelcomeLoginFragment.Owner, WelcomeSignupFragment.Owner {

    /**
     * Receives the accepted result of the terms dialog; acceptCloudTerms calls it.
     */
    public interface CloudTermsListener {
        void onAccepted();
    }

    /**
     * Null means a new database is being created. Otherwise it is the database being upgraded, and
     * its local flag decides on success whether data is migrated or the database is synced.
     */
    protected Database database = null;
    @State String purchaseDatabaseLabel = null;
    @State String purchaseSeed = null;
    /**
     * Action and JSON body of a purchase held back until login or rename. They are set together
     * and cleared together, and stored as strings so they fit in the saved state bundle.
     */
    @State String suspendedMasterWSRequestAction = null;
    @State String suspendedMasterWSRequestBody = null;
    protected CloudTermsListener cloudTermsListener = null;
    /**
     * progress is only ever dismissed here; progressDialog is the one shown during the web request
     * and during migration.
     */
    protected ProgressDialog progress = null;
    protected ProgressDialog progressDialog = null;

    @Override
    public void onStart() {
        super.onStart();
        // The activity stays registered from its first onStart until onDestroy, so login and
        // migration events posted while it is stopped still reach it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The seed picked here later goes into the request body and into error reports.
     */
    public void choseTemplateWeb(final String purchaseSeed, String label) {
        this.purchaseSeed = purchaseSeed;
        loadFragment(CreateDatabaseNameFragment.newInstance(purchaseSeed, true, label));
    }

    public void choseTemplateWeb(final JSONArray templates) {
        loadFragment(CreateDatabaseTemplateWebFragment.newInstanceWithTemplates(templates));
    }

    @SuppressWarnings("WeakerAccess")
    public void choseLabel(final String label) {
        purchaseDatabaseLabel = label;
    }

    /**
     * With a parked request, writes the new label into options.dblabel of the stored body and
     * resends it without the duplicate check. afterLoginOrRename is true so that a limit_demo
     * error pops the rename step. Without a parked request, only the label is recorded.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void choseLabelForSuspendedPurchase(final String label) {
        if (suspendedMasterWSRequestAction != null && suspendedMasterWSRequestBody != null) {
            purchaseDatabaseLabel = label;
            try {
                JSONObject body = new JSONObject(suspendedMasterWSRequestBody);
                JSONObject options = body.getJSONObject("options");
                options.put("dblabel", label);
                sendPurchaseWithoutChecksToMasterWS(suspendedMasterWSRequestAction, body, true);
            } catch (JSONException e) {
                // impossibile
            }
        } else {
            choseLabel(label);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    protected void showCloudTerms(CloudTermsListener listener) {
        cloudTermsListener = listener;
        CreateDatabaseCloudTermsDialogFragment
            .newInstance()
            .show(getSupportFragmentManager(), null);
    }

    public void acceptCloudTerms() {
        if (cloudTermsListener != null) {
            cloudTermsListener.onAccepted();
        }
    }

    /**
     * If no fragment is in the container, nothing lies behind the dialog, so declining closes the
     * activity; otherwise the user stays on the current step.
     */
    public void cancelCloudTerms() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            finish();
        }
    }

    @SuppressWarnings("unused")
    public void zeroChoiceFree() {
        throw new RuntimeException("Unimplemented method for zero choice dialog");
    }

    @SuppressWarnings("unused")
    public void zeroChoiceBuy() {
        throw new RuntimeException("Unimplemented method for zero choice dialog");
    }

    /**
     * Nothing is sent until the terms are accepted. The body is {"seed", "options": {"dblabel"?,
     * "upgrade"?, "currency", "locale"}}. A new database gets dblabel only when the chosen label
     * is not blank; an upgrade reuses the existing label and adds upgrade true.
     */
    @SuppressWarnings("unused")
    public void startCreateZero(final String seed) {
        purchaseSeed = seed;
        showCloudTerms(() -> {
            try {
                JSONObject postBody = new JSONObject();
                // putOpt adds nothing when the seed is null, so the key is then left out.
                postBody.putOpt("seed", purchaseSeed);
                JSONObject dbNameLbl = new JSONObject();
                if (database == null) {
                    if (StringUtils.isNotBlank(purchaseDatabaseLabel)) {
                        dbNameLbl.put("dblabel", purchaseDatabaseLabel);
                    }
                } else {
                    dbNameLbl.put("dblabel", database.label);
                    dbNameLbl.put("upgrade", true);
                }
                dbNameLbl.put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
                dbNameLbl.put("locale", LocaleUtils.getFirstLocaleAsString());
                postBody.put("options", dbNameLbl);
                if (UserLoginManager.isLogged(this)) {
                    sendPurchaseToMasterWS("db_create_cloud_zero", postBody, false);
                } else {
                    suspendedMasterWSRequestAction = "db_create_cloud_zero";
                    // Kept as text so it survives in the state bundle; OnUserLoginChanged parses
                    // it back and resends it.
                    suspendedMasterWSRequestBody = postBody.toString();
                    loadFragment(WelcomeLoginFragment.newInstance());
                }
            } catch (JSONException e) {
                // errore impossibile
                finishWithError(e.getMessage());
            }
        });
    }

    /**
     * The duplicate-label check runs only when a local database is being moved to the cloud by a
     * logged-in user; all other cases send directly. On a duplicate, the user is warned and the
     * login fragment is popped if the request came from there. The request is then parked and the
     * naming step opens with the current label, so choseLabelForSuspendedPurchase can resend it
     * under a new name.
     */
    protected void sendPurchaseToMasterWS(final String action, final JSONObject requestBody, final boolean afterLogin) {
        if (database != null && database.local && UserLoginManager.isLogged(this)) {
            PurchaseUtils.checkDatabaseLabelDuplicate(this, database.label, purchaseSeed, new PurchaseUtils.DatabaseLabelDuplicate() {
                @Override
                public void onProceed() {
                    sendPurchaseWithoutChecksToMasterWS(action, requestBody, afterLogin);
                }

                @Override
                public void onDuplicate() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PurchaseCloudBaseActivity.this);
                    dialogBuilder.setMessage(R.string.CREATE_DATABASE_LABEL_EXISTS);
                    dialogBuilder.setPositiveButton(R.string.OK, null);
                    dialogBuilder.show();
                    if (afterLogin) {
                        getSupportFragmentManager().popBackStack();
                    }
                    suspendedMasterWSRequestAction = action;
                    suspendedMasterWSRequestBody = requestBody.toString();
                    loadFragment(CreateDatabaseNameFragment.newInstance(purchaseSeed, true, database.label, true));
                }
            });
        } else {
            sendPurchaseWithoutChecksToMasterWS(action, requestBody, afterLogin);
        }
    }

    /**
     * Sends the action with a single "dos" parameter. onRequest replaces any earlier spinner with
     * a non-cancelable one. onComplete clears the parked request and hides the spinner. onSuccess
     * registers the database. onError handles limit_demo apart from all other codes.
     */
    protected void sendPurchaseWithoutChecksToMasterWS(final String action, JSONObject requestBody, final boolean afterLoginOrRename) {
        final PurchaseCloudBaseActivity owner = this;
        new MasterWS(this, false, false, true)
            .addEventListener(new Request.EventListener<JSONObject>() {
                @Override
                public void onRequest(String requestedAction) {
                    dismissProgressDialog();
                    progressDialog = new ProgressDialog(owner);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    // The zero-cost creation gets a generic wait message; every other action shows
                    // the order-processing text.
                    if (action.equals("db_create_cloud_zero")) {
                        // creazione cloud zero
                        progressDialog.setMessage(getString(R.string.PLEASE_WAIT));
                    } else {
                        progressDialog.setMessage(getString(R.string.PURCHASE_ORDER_PROCESSING));
                    }
                    progressDialog.show();
                }

                @Override
                public void onComplete(String action) {
                    suspendedMasterWSRequestAction = null;
                    suspendedMasterWSRequestBody = null;
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(String action, JSONObject response) {
                    onSendPurchaseToMasterWSSuccess(response);
                }

                @Override
                public void onError(String action, String code, String message) {
                    // For limit_demo the dialog has three cases: white-label builds that cannot
                    // buy get a plain notice; the users activity with only the free zero choice
                    // gets the sales layout; every other case gets the standard limit text.
                    if (code.equals("limit_demo")) {
                        dismissProgress();
                        dismissProgressDialog();
                        // limite demo raggiunto: avviso all'utente
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                        int okBtn;
                        if (PurchaseUtils.isWhiteLabelNoBuy(owner)) {
                            builder.setMessage(R.string.PURCHASE_CLOUD_PROVA_GRATIS_LIMIT_REACHED_NO_BUY);
                            okBtn = R.string.OK;
                        } else if (owner instanceof PurchaseCloudUsersActivity) {
                            if (((PurchaseCloudUsersActivity) owner).hasZeroChoiceFreeOnly()) {
                                View customLayout = LayoutInflater.from(owner).inflate(R.layout.dialog_purchase_limit_reached_sales, null);
                                ((TextView) customLayout.findViewById(R.id.sales)).setText(Html.fromHtml(PurchaseCloudBaseActivity.this.getString(R.string.PURCHASE_CLOUD_USERS_PROVA_GRATIS_LIMIT_REACHED_SALES, getString(R.string.app_name), getString(R.string.config_sales_email))));
                                // Tapping the sales text opens a chooser of mailto apps with the
                                // sales address already filled in.
                                customLayout.findViewById(R.id.sales).setOnClickListener(v -> {
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                    emailIntent.setData(Uri.parse("mailto:"));
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                                        PurchaseCloudBaseActivity.this.getString(R.string.config_sales_email)
                                    });
                                    owner.startActivity(Intent.createChooser(emailIntent, null));
                                });
                                builder.setView(customLayout);
                                okBtn = R.string.CLOSE;
                            } else {
                                builder.setMessage(R.string.PURCHASE_CLOUD_USERS_PROVA_GRATIS_LIMIT_REACHED);
                                okBtn = R.string.OK;
                            }
                        } else {
                            builder.setMessage(R.string.PURCHASE_CLOUD_PROVA_GRATIS_LIMIT_REACHED);
                            okBtn = R.string.OK;
                        }
                        builder.setCancelable(true);
                        builder.setPositiveButton(okBtn, null);
                        builder.show();
                        // The login or rename fragment was pushed onto the back stack, so popping
                        // it returns the user to the step before it.
                        if (afterLoginOrRename) {
                            getSupportFragmentManager().popBackStack();
                        }
                    } else {
                        // comportamento standard
                        FirebaseCrashlytics.getInstance().recordException(new Exception("WS error after purchase/demo: " + code + ": " + message + " / " + getDBIdentificationInfo()));
                        finishWithError("WS " + code + ": " + message);
                    }
                }
            })
            .request(action, new HashMap<String, String>() {{
                put("dos", "Android");
            }}, requestBody);
    }

    /**
     * Parses the "db" object of the reply into a Database, marks it as not removed and merges it
     * into the list before choosing what comes next. Any exception, including a missing "db", is
     * reported and ends the flow with an error.
     */
    private void onSendPurchaseToMasterWSSuccess(JSONObject response) {
        try {
            Database serverDB = new Gson().fromJson(response.getJSONObject("db").toString(), Database.class);
            // il db appena acquistato non deve risultare eliminato
            DatabaseManager.flagDatabaseAsNotRemoved(this, serverDB.name);
            // aggiungiamo il nuovo db alla lista
            DatabaseManager.updateDatabases(this, Collections.singletonList(serverDB), false, false);
            if (database == null) {
                // e' stato creato un nuovo db, lo rendiamo corrente e lo sincronizziamo
                EventBus.getDefault().post(new HomeActivity.ToggleSidebarRequest(true, true));
                DatabaseManager.setCurrentDatabase(this, serverDB.name);
                DatabaseManager.getCurrentSynconeNN(this).sync();
                HomeActivity.requestLaunchAddUsers(true);
                // finish only schedules the close, so the tracking call below still runs.
                finish();
                // tracking
                MasterStat.send(this, "db_created");
            } else if (database.local) {
                // ex database locale, si migrano i dati al nuovo cloud
                dismissProgressDialog();
                new SynconeMigrateLocalToCloud(this, database, serverDB).start();
            } else {
                // ex database cloud, si avvia la sincronizzazione
                database.syncone(this).sync();
                finish();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finishWithError(e.getMessage());
        }
    }

    /**
     * Resends a parked request once the user is logged in, marked as after-login so errors pop the
     * login fragment. The fields are then cleared so that a later login event does not send the
     * request a second time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnUserLoginChanged(UserLoginManager.UserLoginChanged event) {
        if (UserLoginManager.isLogged(this)) {
            if (suspendedMasterWSRequestAction != null) {
                try {
                    sendPurchaseToMasterWS(suspendedMasterWSRequestAction, new JSONObject(suspendedMasterWSRequestBody), true);
                    suspendedMasterWSRequestAction = null;
                    suspendedMasterWSRequestBody = null;
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    finishWithError(e.getMessage());
                }
            }
        }
    }

    /**
     * The first event builds a determinate horizontal dialog. Later events update the maximum only
     * when the total changes, then set the progress; for example, totals of 200 and then 250 reset
     * the maximum before progress is applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLocalToCloudProgress(SynconeMigrateLocalToCloud.EventProgress event) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.PURCHASE_LOCAL_TO_CLOUD_CONVERTING));
            progressDialog.setProgress(event.getProgress());
            progressDialog.setMax(event.getTotal());
            progressDialog.show();
        }
        if (progressDialog.getMax() != event.getTotal()) {
            progressDialog.setMax(event.getTotal());
        }
        progressDialog.setProgress(event.getProgress());
    }

    /**
     * Makes the migrated database current, starts its sync, asks home to open the add-users step,
     * and closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLocalToCloudSuccess(SynconeMigrateLocalToCloud.EventSuccess event) {
        dismissProgressDialog();
        DatabaseManager.setCurrentDatabase(this, event.getDatabase().name);
        DatabaseManager.getCurrentSynconeNN(this).sync();
        HomeActivity.requestLaunchAddUsers(true);
        finish();
        // tracking
        MasterStat.send(this, "db_created");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLocalToCloudError(SynconeMigrateLocalToCloud.EventError event) {
        dismissProgressDialog();
        FirebaseCrashlytics.getInstance().recordException(event.getException());
        finishWithError(event.getException().getMessage());
    }

    /**
     * Null-checks and then clears, so repeated calls, such as from error paths, do nothing after
     * the first.
     */
    protected void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void loadSignupFragment(String email, String password) {
        loadFragment(WelcomeSignupFragment.newInstance(email, password));
    }

    @Override
    public void loadSignupPrivacyFragment(String email, String password) {
        loadFragment(WelcomeSignupPrivacyFragment.newInstance(email, password));
    }

    protected void loadFragment(Fragment fragment) {
        loadFragment(fragment, false);
    }

    /**
     * Skipping animations also skips the back stack, so the replaced fragment cannot be brought
     * back with back. commitAllowingStateLoss lets the change go through after state is saved; any
     * IllegalStateException that still occurs ends the flow with an error.
     */
    protected void loadFragment(Fragment fragment, boolean skipAnimations) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!skipAnimations) {
            fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
            fragmentTransaction.addToBackStack(null);
        }
        try {
            fragmentTransaction
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            finishWithError(e.getMessage());
        }
    }
    /**
     * Builds "label / name / seed" for crash reports, or placeholders for a new database or a
     * blank seed. Any exception yields fixed text, so building a report never throws from here.
     */
    public String getDBIdentificationInfo() {
        try {
            if (database == null) {
                return "(new database)";
            } else {
                return String.format("%s / %s / %s", database.label, database.name, StringUtils.defaultIfBlank(database.getSeed(this), "(no seed)"));
            }
        } catch (Exception e) {
            return "(error in DB identification)";
        }
    }

    /**
     * Both dialogs are hidden first, then the seed and message are passed to PurchaseUtils to end
     * the purchase.
     */
    public void finishWithError(String errorMessage) {
        dismissProgress();
        dismissProgressDialog();
        PurchaseUtils.finishWithError(this, null, null, purchaseSeed, null, null, errorMessage);
    }

    public void finishWithUnexpectedError() {
        dismissProgress();
        dismissProgressDialog();
        PurchaseUtils.finishWithUnexpectedError(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the four @State fields through the Icepick injector for this class.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onStart; after this no events reach the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the login fragment is shown, so the user cannot leave the login
        // step this way.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof WelcomeLoginFragment)) {
            super.onBackPressed();
            ActivityUtils.overrideTransitionCloseWithFade(this);
        }
    }

    @Override
    public void finish() {
        // Every finish call, including the success paths, closes with the fade transition.
        super.finish();
        ActivityUtils.overrideTransitionCloseWithFade(this);
    }
}
