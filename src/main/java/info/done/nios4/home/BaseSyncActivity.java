/*
 * Base for activities that follow sync progress through EventBus events delivered on the main
 * thread. Start runs the event-36 scripts and then, unless the sync is silent, shows the progress
 * overlay and starts the icon animation. Progress updates the overlay, and Complete hides it.
 * Success uploads queued files and runs the event-34 scripts. Subclasses supply the Error handler
 * and may override the two animation hooks, which do nothing here.
 */
package info.done.nios4.home;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSyncActivity extends ReminderNotificationReceiverActivity implements ScriptLibrary.Program.Implementation {

  /**
   * Kept in step with onResume and onPause; the Success handler reads it to choose when the action
   * runs.
   */
  private boolean isActivityResumed = false;
  /**
   * Set by Start and cleared only by Complete, so it stays true between a sync's start and its
   * end.
   */
  private boolean isSyncInProgress = false;

  public boolean isSyncInProgress() {
    return isSyncInProgress;
  }

  @Override
  protected void onResume() {
    super.onResume();
    isActivityResumed = true;
  }

  @Override
  protected void onPause() {
    isActivityResumed = false;
    super.onPause();
  }

  protected void syncIconAnimationStart() { }
  protected void syncIconAnimationEnd() { }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(final SynconeEvents.Start event) {
    isSyncInProgress = true;

    final ScriptUtils.ScriptsRunnerCallback callback = new ScriptUtils.ScriptsRunnerCallback() {
      @Override
      public boolean onScriptErrorDismissWillContinue(final Script script,
                                                      final String json,
                                                      final String message) {
        // Returning true on every script error lets the remaining scripts run, so the overlay
        // still appears after a failing script.
        return true;
      }

      @Override
      public void onScriptsCompleted() {
        if (!event.isSilent()) {
          final ProgressOverlayUtil overlay = getProgressOverlay();

          if (overlay != null) {
            overlay.show(getString(R.string.LOCKVIEW_SYNCING));
          }

          syncIconAnimationStart();
        }
      }
    };

    final Database db = DatabaseManager.getCurrentDatabase(this);

    // With no current database, no scripts run and the overlay is shown at once.
    if (db == null) {
      callback.onScriptsCompleted();
    } else {
      ScriptUtils.runScripts(this, db.syncone(this), "**NIOS4", 36, callback);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(final SynconeEvents.Progress event) {
    final ProgressOverlayUtil overlay = getProgressOverlay();

    if (overlay != null) {
      // The event supplies a fraction that is scaled to a percent here: 0.42 becomes 42.
      overlay.setProgressPercent(event.getProgressBar() * 100);
    }

    // The count text appears only during record sync with more than 500 records, for example "…:
    // 120 / 800". Smaller syncs keep the message set at start.
    if (event.getStep() == SynconeEvents.Progress.Step.SYNC_RECORDS && event.getTotal() > 500 && overlay != null) {
      overlay.setMessage(String.format(
        Locale.getDefault(),
        "%s: %d / %d",
        getString(R.string.LOCKVIEW_SYNCING),
        event.getProgress(),
        event.getTotal()
      ));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(final SynconeEvents.Complete event) {
    isSyncInProgress = false;

    final ProgressOverlayUtil overlay = getProgressOverlay();

    if (overlay != null) {
      overlay.hide();
    }

    syncIconAnimationEnd();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSynconeEvent(final SynconeEvents.Success event) {
    // Uploads queued files, then runs the event-34 scripts. When they finish, the action runs
    // unless it already ran.
    // When resumed, the action also runs at once, without waiting for the scripts.
    event.getDatabase().fileManager(this).uploadQueue(this);

    // Captured when the event arrives, because the activity may pause or resume before the scripts
    // complete. This way the action runs exactly once: either now or in onScriptsCompleted.
    final boolean runAtOnce = isActivityResumed;

    final Syncone syncone = event.getDatabase().syncone(this);

    ScriptUtils.runScripts(this, syncone, "**NIOS4", 34, new ScriptUtils.ScriptsRunnerCallback() {
      @Override
      public boolean onScriptErrorDismissWillContinue(final Script script,
                                                      final String json,
                                                      final String message) {
        return true;
      }

      @Override
      public void onScriptsCompleted() {
        if (!runAtOnce) {
          event.getAction().run(BaseSyncActivity.this);
        }
      }
    });

    if (runAtOnce) {
      event.getAction().run(this);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public abstract void onSynconeEvent(final SynconeEvents.Error event);

}
