/*
 * Connects WelcomeSignupFragment's five form views and its proceed button to the layout. The
 * constructor looks up each view by id and sets a debouncing click listener on proceed that calls
 * signupPrecheck; unbind clears the fields and that listener.
 */
package info.done.nios4.welcome;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeSignupFragment_ViewBinding implements Unbinder {
  private WelcomeSignupFragment target;

  private View proceedClickView;

  public WelcomeSignupFragment_ViewBinding(WelcomeSignupFragment target, View source) {
    this.target = target;

    target.signupText = Utils.findRequiredViewAsType(source, R.id.signup_text, "field 'signupText'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.passwordRepeat = Utils.findRequiredViewAsType(source, R.id.password_repeat, "field 'passwordRepeat'", EditText.class);
    target.maggiorenne = Utils.findRequiredViewAsType(source, R.id.maggiorenne, "field 'maggiorenne'", CheckBox.class);
    View view;
    // proceed has no field on the fragment, so the view is kept here only to remove its listener
    // in unbind.
    view = Utils.findRequiredView(source, R.id.proceed, "method 'signupPrecheck'");
    proceedClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signupPrecheck();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeSignupFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signupText = null;
    target.email = null;
    target.password = null;
    target.passwordRepeat = null;
    target.maggiorenne = null;

    proceedClickView.setOnClickListener(null);
    proceedClickView = null;
  }
}
