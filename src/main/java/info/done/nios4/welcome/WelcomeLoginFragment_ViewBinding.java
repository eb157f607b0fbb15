package info.done.nios4.welcome;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeLoginFragment_ViewBinding implements Unbinder {
  private WelcomeLoginFragment target;

  private View viewLogin;
  private View viewSignup;

  public WelcomeLoginFragment_ViewBinding(final WelcomeLoginFragment target, View source) {
    this.target = target;

    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.login, "method 'login'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.signup, "method 'signup'");
    viewSignup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signup();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;

    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewSignup.setOnClickListener(null);
    viewSignup = null;
  }
}
