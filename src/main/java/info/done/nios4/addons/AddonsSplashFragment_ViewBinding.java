/*
 * Binds the splash fragment's title and text views from the inflated layout into its fields, and
 * sets both back to null on unbind so the fragment drops its view references.
 */
package info.done.nios4.addons;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class AddonsSplashFragment_ViewBinding implements Unbinder {
  private AddonsSplashFragment target;

  @UiThread
  public AddonsSplashFragment_ViewBinding(AddonsSplashFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type throws here, and the message names the field.
    target.splashTitle = Utils.findRequiredViewAsType(source, R.id.splash_title, "field 'splashTitle'", TextView.class);
    target.splashText = Utils.findRequiredViewAsType(source, R.id.splash_text, "field 'splashText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddonsSplashFragment target = this.target;
    // A second unbind throws instead of doing nothing, because the target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashTitle = null;
    target.splashText = null;
  }
}
