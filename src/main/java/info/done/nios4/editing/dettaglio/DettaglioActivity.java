/*
 * Hosts one DettaglioFragment on a screen with a title and a close button. The static helpers
 * build the Intent for a new record, a duplicate, a cart, a cart filled by a script, or the
 * editing of an existing record by gguid. onCreate creates the field editor and the progress
 * overlay, and builds the fragment from the Intent only on first creation. Leaving through back,
 * close or a reminder notification first closes an open field editor, then offers to save pending
 * changes, and then runs the record-closing scripts (event 13) before finishing. Between onStart
 * and onStop the activity receives Syncone error events on the main thread.
 */
package info.done.nios4.editing.dettaglio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.Ads;
import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.home.BaseSyncActivity;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.SynconeEvents;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DettaglioActivity extends BaseSyncActivity implements DettaglioFragment.Owner {

    @BindView(R.id.title)
    TextView titleView;

    private ProgressOverlayUtil progressOverlay;
    private DettaglioFragment dettaglioFragment;
    /**
     * Field editor shared with the fragment through getEditor. A back press closes it before doing
     * anything else.
     */
    private CampoEditorManager editor;

    /**
     * Each startActivityFor method only starts the Intent built by the matching buildIntentFor
     * method.
     */
    public static void startActivityForNew(Context context, String tableName, Map<String, Object> initialValues, Map<String, List<Map<String, Object>>> initialValuesTabelleAggiuntive) {
        context.startActivity(buildIntentForNew(context, tableName, initialValues, initialValuesTabelleAggiuntive));
    }

    public static void startActivityForDuplicate(Context context, String tableName, Map<String, Object> initialValues, Map<String, List<Map<String, Object>>> initialValuesTabelleAggiuntive) {
        context.startActivity(buildIntentForDuplicate(context, tableName, initialValues, initialValuesTabelleAggiuntive));
    }

    public static void startActivityForCart(Context context, String tableName, String tableNameRows, List<Map<String, Object>> initialValuesRows, String cart) {
        context.startActivity(buildIntentForCart(context, tableName, tableNameRows, initialValuesRows, cart));
    }

    public static void startActivityForCartScript(Context context, String tableName, String cartWithScript, String cartWithScriptCode) {
        context.startActivity(buildIntentForCartScript(context, tableName, cartWithScript, cartWithScriptCode));
    }

    public static void startActivityForEditing(Context context, String tableName, String gguidScheda) {
        context.startActivity(buildIntentForEditing(context, tableName, gguidScheda));
    }

    /**
     * Copies both maps into HashMaps so they can travel as Serializable extras. A null map becomes
     * an empty one, so both extras are always present.
     */
    public static Intent buildIntentForNew(Context context, String tableName, Map<String, Object> initialValues, Map<String, List<Map<String, Object>>> initialValuesTabelleAggiuntive) {
        Intent intent = new Intent(context, DettaglioActivity.class);
        intent.putExtra("tablename", tableName);
        intent.putExtra("initialValues", (initialValues != null ? new HashMap<>(initialValues) : new HashMap<String, Object>()));
        intent.putExtra("initialValuesTabelleAggiuntive", initialValuesTabelleAggiuntive != null ? new HashMap<>(initialValuesTabelleAggiuntive) : new HashMap<String, List<Map<String, Object>>>());
        return intent;
    }

    /**
     * Carries the same extras as a new record, plus the duplicate flag set to true.
     */
    public static Intent buildIntentForDuplicate(Context context, String tableName, Map<String, Object> initialValues, Map<String, List<Map<String, Object>>> initialValuesTabelleAggiuntive) {
        Intent intent = buildIntentForNew(context, tableName, initialValues, initialValuesTabelleAggiuntive);
        intent.putExtra("duplicate", true);
        return intent;
    }

    /**
     * Puts the rows under tableNameRows as the single entry of the additional-tables map. No
     * initialValues extra is set on this path.
     */
    public static Intent buildIntentForCart(Context context, String tableName, String tableNameRows, List<Map<String, Object>> initialValuesRows, String cart) {
        Intent intent = new Intent(context, DettaglioActivity.class);
        intent.putExtra("tablename", tableName);
        intent.putExtra("cart", cart);
        intent.putExtra("initialValuesTabelleAggiuntive", new HashMap<String, List<Map<String, Object>>>() {{
            put(tableNameRows, initialValuesRows);
        }});
        return intent;
    }

    /**
     * Passes the cart script name and code, with no initial values at all.
     */
    public static Intent buildIntentForCartScript(Context context, String tableName, String cartWithScript, String cartWithScriptCode) {
        Intent intent = new Intent(context, DettaglioActivity.class);
        intent.putExtra("tablename", tableName);
        intent.putExtra("cartWithScript", cartWithScript);
        intent.putExtra("cartWithScriptCode", cartWithScriptCode);
        return intent;
    }

    /**
     * Identifies the record to edit by its gguid.
     */
    public static Intent buildIntentForEditing(Context context, String tableName, String gguidScheda) {
        Intent intent = new Intent(context, DettaglioActivity.class);
        intent.putExtra("tablename", tableName);
        intent.putExtra("gguid", gguidScheda);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio);
        ButterKnife.bind(this);

        editor = new CampoEditorManager(this, savedInstanceState);

        progressOverlay = new ProgressOverlayUtil(this, findViewById(R.id.progress_overlay));

        // The fragment is built from the Intent only on first creation. After recreation the
        // fragment manager has already restored it, so the existing one is looked up instead of
        // adding a second one.
        if (savedInstanceState == null) {
            dettaglioFragment = DettaglioFragment.newInstanceFromIntent(getIntent());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dettaglio_container, dettaglioFragment)
                    .commit();
        } else {
            dettaglioFragment = (DettaglioFragment) getSupportFragmentManager().findFragmentById(R.id.dettaglio_container);
        }

        // Hides the fragment's bottom toolbar while the soft keyboard is open and shows it again
        // when the keyboard closes.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (dettaglioFragment != null) {
                dettaglioFragment.setToolbarBottomVisibility(!isOpen);
            }
        });

        Ads.setupBanner(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        App app = (App) getApplication();
        // The analytics screen name includes the label of the fragment's table.
        app.analyticsSendScreen(String.format("Dettaglio: %s", dettaglioFragment.getTable().getEtichetta()));
    }

    /**
     * Runs the scripts for event 13 with the given callback. When there is no fragment nothing
     * runs, so the callback is not called.
     */
    private void runScriptsChiudiScheda(ScriptUtils.ScriptsRunnerCallback callback) {
        if (dettaglioFragment != null) {
            // 13: evento di chiusura scheda
            ScriptUtils.runScripts(dettaglioFragment, dettaglioFragment.syncone, dettaglioFragment.tableName, 13, callback);
        }
    }

    /**
     * Extra key under which the close result carries the module gguid to the caller.
     */
    public static String APRI_SEZIONE_ON_CLOSE_DATA_KEY = "apriSezioneOnClose";

    /**
     * When set, leaving through back returns this gguid in the result data.
     */
    protected String apriSezioneOnCloseModuloGGUID = null;

    public void setApriSezioneOnClose(String apriSezioneOnCloseModuloGGUID) {
        this.apriSezioneOnCloseModuloGGUID = apriSezioneOnCloseModuloGGUID;
    }

    /**
     * The close button takes the same path as the back key, including the save prompt and the
     * scripts.
     */
    @OnClick(R.id.close)
    public void close() {
        onBackPressed();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // While the field editor is open, back only closes the editor; the next press continues
        // with closing the record.
        if (editor.isOpen()) {
            editor.close();
        } else {
            if (dettaglioFragment != null) {
                ScriptUtils.ScriptsRunnerCallback callback = new ScriptUtils.ScriptsRunnerCallback() {
                    @Override
                    public void onScriptInitialized(Script script) {
                        // Gives each script a dataview global bound to this activity and the
                        // fragment. The activity is held weakly.
                        script.setGlobal("dataview", new ScriptLibrary.DataView(new WeakReference<>(DettaglioActivity.this), dettaglioFragment, script));
                    }

                    @Override
                    public void onScriptsCompleted() {
                        // The real back navigation runs only after the closing scripts have
                        // completed.
                        DettaglioActivity.super.onBackPressed();
                    }

                    @Override
                    public boolean onScriptErrorDismissWillContinue(Script script, String s, String s1) {
                        // Returns true for any script error.
                        return true;
                    }
                };
                // Result code 0 equals RESULT_CANCELED. The result is set before the dialog, so it
                // applies whichever answer ends up finishing the screen.
                if (apriSezioneOnCloseModuloGGUID != null) {
                    Intent data = new Intent();
                    data.putExtra(APRI_SEZIONE_ON_CLOSE_DATA_KEY, apriSezioneOnCloseModuloGGUID);
                    setResult(0, data);
                }
                // The prompt appears only when there are changes and saving is enabled. YES saves
                // and runs the scripts from the save callback; NO runs the scripts without saving;
                // CANCEL has no listener, so it just dismisses and stays on the screen.
                if (dettaglioFragment.hasChanges() && dettaglioFragment.isSaveEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
                    builder.setPositiveButton(R.string.YES, (dialog, which) -> dettaglioFragment.save(() -> runScriptsChiudiScheda(callback)));
                    builder.setNegativeButton(R.string.NO, (dialog, which) -> runScriptsChiudiScheda(callback));
                    builder.setNeutralButton(R.string.CANCEL, null);
                    builder.show();
                } else {
                    runScriptsChiudiScheda(callback);
                }
            } else {
                // Without a fragment there are no scripts or prompts, so the plain back behaviour
                // applies.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // When the screen was opened from a script dataview, its UID is posted in a close event so
        // the script side can react.
        String dataViewUID = getIntent().getStringExtra("dataViewUID");
        if (dataViewUID != null) {
            EventBus.getDefault().post(new ScriptLibrary.Program.DataViewCloseEvent(dataViewUID));
        }

        progressOverlay.unbind();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper handles its own request codes; all other results go to the base
        // class.
        if (PurchaseUtils.onPurchaseUnlockOriginActivityResult(this, requestCode)) {
            // Ho già operato
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public CampoEditorManager getEditor() {
        return editor;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynconeEvent(SynconeEvents.Error event) {
        if (!event.isSilent()) {
            ToastQueue.enqueue(this, event.getErrorMessage(this), Toast.LENGTH_LONG);
        }

        event.getAction().run(this);
    }

    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        return progressOverlay;
    }

    @Override
    public FragmentManager getOwnFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onDettaglioTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onDettaglioDeleted() {
        // After a deletion the save prompt and the closing scripts are skipped, and the base back
        // behaviour is called directly.
        super.onBackPressed();
    }

    @Override
    protected void notificationGoRequest(final ReminderNotificationReceiverActivity.Callback callback) {
        if (dettaglioFragment != null) {
            ScriptUtils.ScriptsRunnerCallback scriptsRunnerCallback = new ScriptUtils.ScriptsRunnerCallback() {
                @Override
                public void onScriptInitialized(Script script) {
                    script.setGlobal("dataview", new ScriptLibrary.DataView(new WeakReference<>(DettaglioActivity.this), dettaglioFragment, script));
                }

                @Override
                public void onScriptsCompleted() {
                    DettaglioActivity.this.finish();
                    callback.go(DettaglioActivity.this);
                }

                @Override
                public boolean onScriptErrorDismissWillContinue(Script script, String s, String s1) {
                    return true;
                }
            };
            if (dettaglioFragment.hasChanges() && dettaglioFragment.isSaveEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
                builder.setPositiveButton(R.string.YES, (dialog, which) -> dettaglioFragment.save(() -> runScriptsChiudiScheda(scriptsRunnerCallback)));
                builder.setNegativeButton(R.string.NO, (dialog, which) -> runScriptsChiudiScheda(scriptsRunnerCallback));
                builder.setNeutralButton(R.string.CANCEL, null);
                builder.show();
            } else {
                runScriptsChiudiScheda(scriptsRunnerCallback);
            }
        } else {
            finish();
            callback.go(this);
        }
    }

    /**
     * Returns the activity itself, so the fragment's Owner interface can reach it as a
     * FragmentActivity.
     */
    @Override
    public FragmentActivity getActivity() {
        return this;
    }
}
