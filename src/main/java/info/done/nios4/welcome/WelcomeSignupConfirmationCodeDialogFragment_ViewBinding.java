/*
 * Connects the confirmation code dialog's fields to its layout and its two buttons to its methods.
 * The constructor looks up each view by id and attaches debouncing click listeners that call
 * resend and confirm; unbind undoes all of it.
 */
package info.done.nios4.welcome;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeSignupConfirmationCodeDialogFragment_ViewBinding implements Unbinder {
  private WelcomeSignupConfirmationCodeDialogFragment target;

  private View resendClickView;

  private View confirmClickView;

  public WelcomeSignupConfirmationCodeDialogFragment_ViewBinding(
      WelcomeSignupConfirmationCodeDialogFragment target, View source) {
    this.target = target;

    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    View view;
    // The resend view is both the bound field and the click target, so one lookup feeds both.
    view = Utils.findRequiredView(source, R.id.resend, "method 'resend'");
    target.resend = Utils.castView(view, R.id.resend, "field 'resend'", Button.class);
    resendClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resend();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'confirm'");
    confirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeSignupConfirmationCodeDialogFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.code = null;
    target.resend = null;

    // Removing the listeners stops the views from keeping references back to the fragment, which
    // the anonymous listeners capture.
    resendClickView.setOnClickListener(null);
    resendClickView = null;
    confirmClickView.setOnClickListener(null);
    confirmClickView = null;
  }
}
