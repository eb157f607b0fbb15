/*
 * Connects PasswordEnterDialogFragment to its inflated dialog view: the constructor fills the
 * email and password fields and routes confirm clicks through a debouncing listener that drops
 * rapid repeat taps. unbind, which may be called only once, clears those fields and the listener
 * so the view no longer refers to the fragment.
 */
package info.done.nios4.home.sidebar;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class PasswordEnterDialogFragment_ViewBinding implements Unbinder {
  private PasswordEnterDialogFragment target;

  private View viewConfirm;

  public PasswordEnterDialogFragment_ViewBinding(final PasswordEnterDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the view or has the wrong type.
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.confirm, "method 'confirm'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    PasswordEnterDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
