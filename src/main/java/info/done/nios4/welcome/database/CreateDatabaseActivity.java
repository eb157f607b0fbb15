/*
 * Runs the flow that creates a new local database from a template. The template can come from the
 * web, from a browsed file or from bundled assets, and the user may name the database first. Each
 * path makes a database entry, marks it current and asks its sync engine to load the template.
 * Progress and outcome arrive as sync events on the event bus, which is registered only between
 * `onStart` and `onStop`. These events drive the progress overlay, remove the half-made entry on
 * error, and on success show settings fragments or finish with RESULT_OK. Each step is a fragment
 * placed in one container, and the user's choices are kept across recreation by Icepick.
 */
package info.done.nios4.welcome.database;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorenzostanco.utils.Request;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.ui.FileBrowseUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateDatabaseActivity
  extends ReminderNotificationReceiverActivity
  implements DettaglioFragment.Owner, GridFragment.Owner {
  /**
   * Request code for the file picker; `onActivityResult` handles only this code and passes other
   * codes to the superclass.
   */
  private static final int REQUEST_TEMPLATE_FILE_BROWSE = 8200;

  /**
   * When true, a name fragment is shown before any template loads; the intent extra defaults it to
   * true.
   */
  protected boolean promptLabel = false;
  protected boolean animSlide = false;
  protected boolean templateFromAssets = false;
  @State String chosenTemplateWebURL = null;
  @State String chosenTemplateWebURLName = null;
  @State Uri chosenTemplateFileURI = null;
  /**
   * UUID name of the entry made for the template that is loading. While it is non-null,
   * `clearDatabaseCreating` removes that entry; the Success handler nulls it so the finished
   * database is kept.
   */
  @State String databaseCreating = null;
  /**
   * Once true, `onBackPressed` does nothing, so after creation the user can leave only through
   * `finishWithSuccess`.
   */
  @State boolean databaseHasBeenCreated = false;
  /**
   * Set by the Start event and cleared by Complete; `onCreate` shows the overlay again if this was
   * true when the state was saved.
   */
  @State boolean databaseIsSyncing = false;

  private CampoEditorManager editor;
  private ProgressOverlayUtil progressOverlay;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_database);

    promptLabel = getIntent().getBooleanExtra("promptLabel", true);
    animSlide = getIntent().getBooleanExtra("animSlide", false);
    chosenTemplateFileURI = getIntent().getParcelableExtra("templateFileUri");

    templateFromAssets = getResources().getBoolean(R.bool.config_template_from_assets);

    // Restoring after the intent extras are read lets saved values replace the intent's
    // `templateFileUri`.
    Icepick.restoreInstanceState(this, savedInstanceState);
    editor = new CampoEditorManager(this, savedInstanceState);

    progressOverlay = new ProgressOverlayUtil(this, findViewById(R.id.progress_overlay));

    // The first step is chosen only on a fresh start; on recreation the fragment manager restores
    // the current fragment itself. For example, a file URI with `promptLabel` true shows the name
    // fragment as root; with `promptLabel` false the file loads at once; with no file and no
    // assets config, the template picker is shown.
    if (savedInstanceState == null) {
      if (animSlide) {
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
      }

      if ((chosenTemplateFileURI != null || templateFromAssets) && promptLabel) {
        loadFragment(CreateDatabaseNameFragment.newInstance(null, false), true);
      } else if (chosenTemplateFileURI != null) {
        loadChosenTemplate(null);
      } else if (templateFromAssets) {
        loadTemplateFromAssets(null);
      } else {
        loadFragment(CreateDatabaseTemplateFragment.newInstance(), true);
      }
    }

    // Shows the overlay again when the activity is recreated while a sync is running.
    if (databaseIsSyncing) {
      progressOverlay.show(getString(R.string.LOCKVIEW_SYNCING));
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Unregistered in `onStop`, so the event handlers run only while the activity is started.
    EventBus.getDefault().register(this);
  }

  public void selectTemplateWeb() {
    loadFragment(CreateDatabaseTemplateWebFragment.newInstance());
  }

  public void selectTemplateWeb(JSONArray templates) {
    loadFragment(CreateDatabaseTemplateWebFragment.newInstanceWithTemplates(templates));
  }

  public void selectTemplateBrowse() {
    // The browse helper builds the picker intent, and the result comes back in `onActivityResult`
    // under REQUEST_TEMPLATE_FILE_BROWSE.
    FileBrowseUtils.browseRequest(this, getString(R.string.SISTEMA_TEMPLATE_PLACEHOLDER), intent -> {
      startActivityForResult(intent, REQUEST_TEMPLATE_FILE_BROWSE);
    });
  }

  /**
   * Clears the file URI so that `loadChosenTemplate` and `choseLabel` take the web-URL branch.
   */
  public void choseTemplate(String url, String name, String label) {
    chosenTemplateWebURL = url;
    chosenTemplateWebURLName = name;
    chosenTemplateFileURI = null;

    if (promptLabel) {
      loadFragment(CreateDatabaseNameFragment.newInstance(label, false, name));
    } else {
      loadChosenTemplate(null);
    }
  }

  /**
   * Clears the web fields so that the file URI branch is the one used.
   */
  public void choseTemplate(Uri uri) {
    chosenTemplateWebURL = null;
    chosenTemplateWebURLName = null;
    chosenTemplateFileURI = uri;

    if (promptLabel) {
      loadFragment(CreateDatabaseNameFragment.newInstance(null, false));
    } else {
      loadChosenTemplate(null);
    }
  }

  /**
   * Called once a name is chosen. Assets are used only when no file URI is set, so a chosen file
   * takes priority over the bundled template.
   */
  public void choseLabel(String label) {
    if (templateFromAssets && chosenTemplateFileURI == null) {
      loadTemplateFromAssets(label);
    } else {
      loadChosenTemplate(label);
    }
  }

  /**
   * A blank label falls back to a default string. The entry is created and made current before
   * loading starts, and a file URI is checked before a web URL.
   */
  private void loadChosenTemplate(String label) {
    Database database = prepareNewLocalDatabase(StringUtils.defaultIfBlank(label, getString(R.string.CREATE_DATABASE_LABEL_FIRST)));
    databaseCreating = database.name;

    if (chosenTemplateFileURI != null) {
      FileBrowseUtils.browseResult(this, chosenTemplateFileURI, stream -> {
        // An empty filter array from config is passed as null.
        String[] cloudSeedFilters = getResources().getStringArray(R.array.config_db_cloud_seed_filters);
        database.syncone(this).loadTemplate(stream, cloudSeedFilters.length > 0 ? cloudSeedFilters : null);
      });
    } else if (chosenTemplateWebURL != null) {
      database.syncone(this).loadTemplate(chosenTemplateWebURL);
    }
  }

  /**
   * Tries three sources in turn: an asset named from the language string and the configured
   * extension, then the first file in the templates folder, then a seed taken from the server's
   * `system_info` response. A blank label falls back to the app name.
   */
  private void loadTemplateFromAssets(String label) {
    Database database = prepareNewLocalDatabase(StringUtils.defaultIfBlank(label, getString(R.string.app_name)));
    Syncone syncone = database.syncone(this);
    databaseCreating = database.name;
    try {
      // Prova a caricare export vuoto del dominio
      String templateFile = getString(R.string.LANG).toLowerCase()+ "." + getString(R.string.config_file_extension);
      syncone.loadTemplate(getAssets().open("templates/" + templateFile), null);
    } catch (IOException ignored) {
      try {
        // Prova a caricare qualsiasi file esportaton di empty
        String[] assetTemplateFiles = getAssets().list("templates/");
        // `list` may return null, and that case is handled the same as an empty folder.
        if (assetTemplateFiles != null && assetTemplateFiles.length > 0) {
          syncone.loadTemplate(getAssets().open("templates/" + assetTemplateFiles[0]), null);
        } else {
          // Nessun file di default nella cartella degli assets, scarica il sync_json
          new MasterWS(this, true, true, false)
            .addEventListener(new Request.EventListener<JSONObject>() {
              @Override
              public void onSuccess(String tag, JSONObject response) {
                String synconeSeed = null;
                JSONObject system = response.optJSONObject("system");
                // The seed is used only when a `system` object exists and its `sync_json` is
                // neither JSON null nor blank.
                if (system != null && !system.isNull("sync_json")) {
                  synconeSeed = system.optString("sync_json");
                }

                if (StringUtils.isNotBlank(synconeSeed)) {
                  syncone.loadTemplate(synconeSeed);
                } else {
                  // Without a seed, the pending entry is removed and an error dialog is shown; its
                  // button backs out of the activity.
                  clearDatabaseCreating();
                  AlertDialog.Builder dlgDeleteAlert = new AlertDialog.Builder(CreateDatabaseActivity.this);
                  dlgDeleteAlert.setCancelable(true);
                  dlgDeleteAlert.setMessage(R.string.GENERIC_ERROR_MSG);
                  dlgDeleteAlert.setPositiveButton(R.string.DISMISS, (dialog, which) -> onBackPressed());
                  dlgDeleteAlert.show();
                }
              }
            }).addErrorMessageDismissListener((type, message) -> {
              // A request error also removes the pending entry before backing out.
              clearDatabaseCreating();
              onBackPressed();
            }).request("system_info");


        }
      } catch (IOException es) {
        // A failure to list or open the fallback asset is rethrown as an unchecked exception.
        throw new RuntimeException(es);
      }
    }
  }

  /**
   * Builds a local admin entry with a random UUID name, then stores it and makes it current, so
   * that `syncone(this)` works on it.
   */
  private Database prepareNewLocalDatabase(String label) {
    Database database = new Database();
    database.local = true;
    database.label = label;
    database.name = UUID.randomUUID().toString();
    database.admin = true;

    DatabaseManager.updateDatabases(this, Collections.singletonList(database), true, false);
    DatabaseManager.setCurrentDatabase(this, database.name);

    return database;
  }

  /**
   * Removes the entry only when one is pending and switches the current database to the last used
   * one or any other. The field is always nulled, so a second call does nothing.
   */
  private void clearDatabaseCreating() {
    if (databaseCreating != null) {
      DatabaseManager.removeDatabase(this, databaseCreating);
      DatabaseManager.setCurrentDatabaseLastUsedOrAny(this);
    }

    databaseCreating = null;
  }

  @Override
  protected void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(SynconeEvents.Start event) {
    databaseIsSyncing = true;
    progressOverlay.show(getString(R.string.LOCKVIEW_SYNCING));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(SynconeEvents.TemplateLoading event) {
    progressOverlay.setMessage(getString(R.string.LOCKVIEW_DOWNLOADING_TEMPLATE));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(SynconeEvents.Progress event) {
    // The progress value is scaled by 100, so 0.42 is passed as 42.
    progressOverlay.setProgressPercent(event.getProgressBar() * 100F);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(SynconeEvents.Complete event) {
    databaseIsSyncing = false;
    progressOverlay.hide();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(SynconeEvents.TemplateLoaded event) {
    // The SEED setting, or an empty string when it is absent, is sent as the analytics label.
    String seed = event.getDatabase().syncone(this).getSynconeSettings().optString("SEED", "");
    ((App) getApplication()).analyticsSendEvent("CreateDatabase", "TemplateLoaded", seed);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(SynconeEvents.Success event) {
    // Nulled first so that no later `clearDatabaseCreating` can remove the finished database.
    databaseCreating = null;
    databaseHasBeenCreated = true;

    boolean hasInfo = SettaggiActivity.infoExists(this);
    boolean contatoriIsEmpty = SettaggiActivity.contatoriIsEmpty(this);
    // The settings intro is shown when info exists or the counters are not empty; otherwise the
    // activity finishes at once.
    if (hasInfo || !contatoriIsEmpty) {
      loadFragment(CreateDatabaseSettaggiIntroFragment.newInstance());
    } else {
      finishWithSuccess();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(SynconeEvents.Error event) {
    // The error dialog cannot be cancelled. On dismiss, the transparent variant finishes, and any
    // other variant pops the top back-stack entry to go back one step.
    clearDatabaseCreating();
    AlertDialog.Builder dlgDeleteAlert = new AlertDialog.Builder(this);
    dlgDeleteAlert.setCancelable(false);
    dlgDeleteAlert.setMessage(event.getErrorMessage(this));
    dlgDeleteAlert.setPositiveButton(R.string.DISMISS, (dialog, which) -> {
      if (this instanceof CreateDatabaseTransparentActivity) {
        finish();
      } else {
        getSupportFragmentManager().popBackStack(null, 0);
      }
    });
    dlgDeleteAlert.show();
  }

  private void loadFragment(Fragment fragment) {
    loadFragment(fragment, false);
  }

  /**
   * A root fragment has no animations and no back-stack entry, so it becomes the first screen.
   * Other fragments animate and can be popped with back.
   */
  private void loadFragment(Fragment fragment, boolean root) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if (!root) {
      fragmentTransaction.setCustomAnimations(
        R.anim.fragment_enter,
        R.anim.fragment_exit,
        R.anim.fragment_pop_enter,
        R.anim.fragment_pop_exit
      );
      fragmentTransaction.addToBackStack(null);
    }
    fragmentTransaction.replace(R.id.container, fragment);
    fragmentTransaction.commit();
  }

  /* SETTAGGI ----------------------------------------------------------------------------------- */

  public void loadSettaggiInfoFragment() {
    loadFragment(CreateDatabaseSettaggiInfoFragment.newInstance());
  }

  public void loadSettaggiContatoriFragment() {
    loadFragment(CreateDatabaseSettaggiContatoriFragment.newInstance());
  }

  public void loadSettaggiCostantiFragment() {
    loadFragment(CreateDatabaseSettaggiCostantiFragment.newInstance());
  }

  public void finishWithSuccess() {
    // Sets RESULT_OK with an empty intent before closing.
    setResult(RESULT_OK, new Intent());
    finish();
  }

  /* EVENTS ----------------------------------------------------------------------------------- */

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_TEMPLATE_FILE_BROWSE) {
      if (resultCode == RESULT_OK && data != null) {
        // Defers `choseTemplate` to a later pass of the main loop, so its fragment transaction is
        // not run inside this callback.
        new Handler().post(() -> {
          Uri fileUri = data.getData();
          if (fileUri != null) {
            choseTemplate(fileUri);
          }
        });
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Icepick.saveInstanceState(this, outState);
  }

  @Override
  public void onBackPressed() {
    // After creation, back presses are ignored.
    if (!databaseHasBeenCreated) {
      super.onBackPressed();
      if (animSlide) {
        overridePendingTransition(R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Releases the overlay before the activity is torn down.
    progressOverlay.unbind();
    super.onDestroy();
  }

  /* OWNER --------------------------------------------------------------------------------------- */

  @Override
  public CampoEditorManager getEditor() {
    return editor;
  }

  @Override
  public ProgressOverlayUtil getProgressOverlay() {
    return progressOverlay;
  }

  /**
   * The detail callbacks have no effect in this flow.
   */
  @Override
  public void onDettaglioTitle(String title) {}

  @Override
  protected void notificationGoRequest(Callback callback) {
    // The activity finishes itself before handing control to the notification callback.
    finish();
    callback.go(this);
  }

  @Override
  public void onDettaglioDeleted() {}
}
