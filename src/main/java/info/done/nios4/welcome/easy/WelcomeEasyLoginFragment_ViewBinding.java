/*
 * Binds WelcomeEasyLoginFragment to its layout. The login text, email and password views go into
 * the fragment's fields. The login button and the password reset link get debounced listeners that
 * call login and passwordResetLink. unbind undoes all of this, once only.
 */
package info.done.nios4.welcome.easy;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeEasyLoginFragment_ViewBinding implements Unbinder {
  private WelcomeEasyLoginFragment target;

  private View loginTap1;
  private View passwordResetLinkTap0;

  public WelcomeEasyLoginFragment_ViewBinding(WelcomeEasyLoginFragment target, View source) {
    this.target = target;

    target.loginText = Utils.findRequiredViewAsType(source, R.id.login_text, "field 'loginText'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.login, "method 'login'");
    loginTap1 = view;
    // The debounce covers only this button. The keyboard action on the password field calls login
    // directly and bypasses it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.password_reset_link, "method 'passwordResetLink'");
    passwordResetLinkTap0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passwordResetLink();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeEasyLoginFragment target = this.target;
    // target is nulled next, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginText = null;
    target.email = null;
    target.password = null;

    // Clearing the listeners releases the fragment from both views.
    loginTap1.setOnClickListener(null);
    loginTap1 = null;
    passwordResetLinkTap0.setOnClickListener(null);
    passwordResetLinkTap0 = null;
  }
}
