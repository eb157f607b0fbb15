/*
 * Turns a container supplied by the caller into a covering progress overlay that fades in and out,
 * shows an optional message, progress bar and button, and keeps the CPU awake while it is up. The
 * constructor inflates the overlay layout into the container and binds its views. show and hide
 * then switch it on and off, while isVisible tracks the intended state during the fades.
 * saveInstanceState and restoreInstanceState carry visibility, message and progress across
 * recreation. unbind releases the wake lock and the bindings, after which most methods return
 * early.
 */
package info.done.nios4.utils.ui;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ProgressOverlayUtil
{
  /**
   * Percentages are scaled to this range, so 12.5% becomes 125.
   */
  private static final int              PROGRESS_BAR_MAX = 1000;

  private ViewGroup                     view             = null;
  private Unbinder                      unbinder;
  @BindView(R.id.progress_bar)          MaterialProgressBar progressBar;
  @BindView(R.id.button)                Button           button;
  @BindView(R.id.message)               TextView         message;
  @BindInt(R.integer.overlay_fade_duration) int          animationDuration;
  /**
   * The intended state; show and hide set it at once instead of waiting for the fade to end.
   */
  private boolean                       isVisible        = false;
  private PowerManager.WakeLock         wakeLock         = null;


  public ProgressOverlayUtil(Context context, View view)
  {
    this.view = (ViewGroup) view;
    // Starts hidden and fully transparent, so the first show fades in from zero.
    this.view.setVisibility(View.GONE);
    this.view.setAlpha(0f);
    this.isVisible = false;
    this.view.setClickable(true); // This blocks touches to the controls that are underneath the overlay
    LayoutInflater.from(context).inflate(R.layout.overlay_progress, this.view);
    unbinder = ButterKnife.bind(this, this.view);
    progressBar.setMax(PROGRESS_BAR_MAX);
    button.setVisibility(View.GONE);
  }


  public void show()
  {
    if (this.view == null) {
      return;
    }

    // Each show clears the bar, message and button left from an earlier run.
    progressBar.setProgress(0);
    progressBar.setVisibility(View.GONE);
    message.setText("");
    button.setVisibility(View.GONE);
    view.clearAnimation();
    view.setVisibility(View.VISIBLE);
    // Clearing the listener keeps the hide listener set by a previous hide from being attached to
    // this fade-in.
    view.animate().setListener(null).setDuration(animationDuration).alpha(1f);
    PowerManager pm = (PowerManager) view.getContext().getSystemService(Context.POWER_SERVICE);
    // A new lock is taken only when none is held; the 2-hour timeout lets it lapse even if hide is
    // never called.
    if (pm != null && (wakeLock == null || !wakeLock.isHeld())) {
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
      wakeLock.acquire(2 * 60 * 60 * 1000L /*2 hours*/);
      Timber.i("Wake lock acquired");
    }
    isVisible = true;
  }


  public void show(String message)
  {
    show();
    setMessage(message);
  }


  public void setProgressPercent(float percent)
  {
    if (this.view == null) {
      return;
    }

    // Zero or a negative percent hides the bar; 37.5 sets progress 375 of 1000.
    progressBar.setVisibility(percent > 0.f ? View.VISIBLE : View.GONE);
    progressBar.setProgress((int)(percent / 100.f * PROGRESS_BAR_MAX), true);
  }


  public void setButton(String title, View.OnClickListener listener)
  {
    button.setText(title);
    button.setOnClickListener(listener);
    button.setVisibility(StringUtils.isBlank(title) ? View.GONE : View.VISIBLE);
  }


  public void setMessage(String message)
  {
    if (this.view == null) {
      return;
    }

    this.message.setText(message);
  }


  public void hide()
  {
    // Ignored when already hidden, so the wake lock is not released twice.
    if (this.view != null && isVisible) {
      view.clearAnimation();
      view.animate()
        .setDuration(animationDuration)
        .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            // Sets the view to GONE only if no show came during the fade, so a quick hide followed
            // by a show leaves the overlay on screen.
            if (!isVisible && ProgressOverlayUtil.this.view != null) {
              ProgressOverlayUtil.this.view.setVisibility(View.GONE);
            }
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        })
        .alpha(0.f);

      // The lock is released as soon as the fade-out starts, not when it ends.
      if (wakeLock != null) {
        wakeLock.release();
        wakeLock = null;
        Timber.i("Wake lock released");
      }
      isVisible = false;
    }
  }


  public boolean isVisible()
  {
    return isVisible;
  }


  public void restoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      boolean visible = savedInstanceState.getBoolean("visible");
      if (visible) {
        // Restoring through show takes the wake lock again; a blank saved message becomes empty.
        show(StringUtils.defaultIfBlank(savedInstanceState.getString("message"), ""));
        setProgressPercent(savedInstanceState.getFloat("progressPercent"));
      }
      else {
        hide();
      }
    }
  }


  public Bundle saveInstanceState()
  {
    Bundle bundle = new Bundle();
    // After unbind the bundle stays empty, and restoring from it reads visible as false and calls
    // hide.
    if (this.view != null) {
      bundle.putBoolean("visible", isVisible);
      // Converts back to a percent: progress 375 is saved as 37.5.
      bundle.putFloat("progressPercent", (float)progressBar.getProgress() / (float)PROGRESS_BAR_MAX * 100.f);
      bundle.putString("message", message.getText().toString());
    }
    return bundle;
  }


  public void unbind()
  {
    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
      Timber.i("Wake lock released");
    }
    // With view null, show, setMessage, setProgressPercent and hide return early from now on.
    view = null;
    unbinder.unbind();
  }
}
