// Stand-in for hotchemi's Android-Rate (AppRate): counts launches and days, then asks once in a while to rate the app in the store.
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import info.done.nios4.R;

/**
 * The dialog has three buttons: rate (opens the store, never asks again), later (asks again after
 * the remind interval) and no (never asks again). The listener hears the DialogInterface button
 * constant of the button pressed.
 */
public final class AppRate {
  public interface OnClickButtonListener {
    void onClickButton(int which);
  }

  private static final String PREFS = "app_rate";
  private static final String INSTALL_DATE = "install_date";
  private static final String LAUNCH_TIMES = "launch_times";
  private static final String REMIND_DATE = "remind_date";
  private static final String AGREE_SHOW = "agree_show_dialog";
  private static final long DAY = 24L * 60 * 60 * 1000;
  private static AppRate singleton;

  private final Context context;
  private final SharedPreferences prefs;
  private int installDays = 10;
  private int launchTimes = 10;
  private int remindInterval = 1;
  private boolean showTitle = true;
  private boolean showMessage = true;
  private boolean cancelable = false;
  private int viewResource = 0;
  private OnClickButtonListener listener;

  private AppRate(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public static synchronized AppRate with(Context context) {
    if (singleton == null) singleton = new AppRate(context.getApplicationContext());
    return singleton;
  }

  public AppRate setInstallDays(int days) { installDays = days; return this; }
  public AppRate setLaunchTimes(int times) { launchTimes = times; return this; }
  public AppRate setRemindInterval(int days) { remindInterval = days; return this; }
  public AppRate setShowTitle(boolean show) { showTitle = show; return this; }
  public AppRate setShowMessage(boolean show) { showMessage = show; return this; }
  /** A layout shown in the dialog. */
  public AppRate setView(int layoutResource) { viewResource = layoutResource; return this; }
  public AppRate setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
  public AppRate setOnClickButtonListener(OnClickButtonListener listener) { this.listener = listener; return this; }

  /** Counts one launch; the first one also records the install date. */
  public AppRate monitor() {
    SharedPreferences.Editor editor = prefs.edit();
    if (!prefs.contains(INSTALL_DATE)) editor.putLong(INSTALL_DATE, System.currentTimeMillis());
    editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    return this;
  }

  /** Shows the dialog if enough launches and days have passed and the user has not said rate or no. */
  public boolean showIfMeetsConditions(Activity activity) {
    long now = System.currentTimeMillis();
    boolean meets = prefs.getBoolean(AGREE_SHOW, true)
        && prefs.getInt(LAUNCH_TIMES, 0) >= launchTimes
        && now >= prefs.getLong(INSTALL_DATE, now) + installDays * DAY
        && now >= prefs.getLong(REMIND_DATE, 0) + remindInterval * DAY;
    if (meets) showRateDialog(activity);
    return meets;
  }

  /** Forgets launches, dates and answers: the counting starts again. */
  public void clearSettingsParam() {
    prefs.edit().clear().apply();
  }

  public Intent getAppstoreIntent() {
    return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
  }

  public void showRateDialog(Activity activity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(cancelable);
    if (showTitle) builder.setTitle(R.string.rate_dialog_title);
    if (showMessage) builder.setMessage(R.string.rate_dialog_message);
    if (viewResource != 0) builder.setView(viewResource);
    builder.setPositiveButton(R.string.rate_dialog_ok, (dialog, which) -> {
      prefs.edit().putBoolean(AGREE_SHOW, false).apply();
      try {
        activity.startActivity(getAppstoreIntent());
      } catch (ActivityNotFoundException ignored) {
        // No store on this device: nothing to open.
      }
      clicked(which);
    });
    builder.setNeutralButton(R.string.rate_dialog_cancel, (dialog, which) -> {
      prefs.edit().putLong(REMIND_DATE, System.currentTimeMillis()).apply();
      clicked(which);
    });
    builder.setNegativeButton(R.string.rate_dialog_no, (dialog, which) -> {
      prefs.edit().putBoolean(AGREE_SHOW, false).apply();
      clicked(which);
    });
    builder.show();
  }

  private void clicked(int which) {
    if (listener != null) listener.onClickButton(which);
  }
}
