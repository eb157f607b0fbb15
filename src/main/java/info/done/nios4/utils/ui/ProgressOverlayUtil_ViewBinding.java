/*
 * Connects ProgressOverlayUtil's annotated fields to views found under the source view and reads
 * the fade duration from resources. unbind clears the view fields and throws IllegalStateException
 * if it is called a second time; the int duration keeps its value.
 */
package info.done.nios4.utils.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProgressOverlayUtil_ViewBinding implements Unbinder {
  private ProgressOverlayUtil target;

  public ProgressOverlayUtil_ViewBinding(ProgressOverlayUtil target, View source) {
    this.target = target;

    // Throws if no view with this ID exists or if it has another type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MaterialProgressBar.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.animationDuration = source.getContext().getResources().getInteger(R.integer.overlay_fade_duration);
  }

  @Override
  public void unbind() {
    ProgressOverlayUtil target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.button = null;
    target.message = null;
  }
}
