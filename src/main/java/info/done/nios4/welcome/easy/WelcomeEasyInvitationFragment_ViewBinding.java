/*
 * Wires WelcomeEasyInvitationFragment to its layout. It puts the three text fields and the
 * maggiorenne checkbox into the fragment and routes proceed taps to signup through a debounced
 * listener. unbind clears those references and the listener, and fails on a second call.
 */
package info.done.nios4.welcome.easy;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeEasyInvitationFragment_ViewBinding implements Unbinder {
  private WelcomeEasyInvitationFragment target;

  private View proceedTap1;

  public WelcomeEasyInvitationFragment_ViewBinding(WelcomeEasyInvitationFragment target, View source) {
    this.target = target;

    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.passwordRepeat = Utils.findRequiredViewAsType(source, R.id.password_repeat, "field 'passwordRepeat'", EditText.class);
    target.maggiorenne = Utils.findRequiredViewAsType(source, R.id.maggiorenne, "field 'maggiorenne'", CheckBox.class);
    View view;
    // Debouncing keeps a quick double tap from sending two precheck requests.
    view = Utils.findRequiredView(source, R.id.proceed, "method 'signup'");
    proceedTap1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signup();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeEasyInvitationFragment target = this.target;
    // target is nulled right after, so a repeated unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;
    target.passwordRepeat = null;
    target.maggiorenne = null;

    // Removing the listener releases the fragment from the proceed view.
    proceedTap1.setOnClickListener(null);
    proceedTap1 = null;
  }
}
