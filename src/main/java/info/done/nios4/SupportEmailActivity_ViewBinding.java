/*
 * Connects SupportEmailActivity's layout to its fields and button handlers, and removes that link
 * on request. The constructor looks up the four text fields and the privacy, send and close views
 * inside the given root. It keeps the three clickable views so unbind can detach their debouncing
 * listeners, which call the activity's privacy, send and close methods. unbind clears everything
 * it set and may run only once.
 */
package info.done.nios4;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SupportEmailActivity_ViewBinding implements Unbinder {
  private SupportEmailActivity target;

  private View view2727;
  private View view2804;
  private View view2354;

  public SupportEmailActivity_ViewBinding(SupportEmailActivity target) {
    // Uses the window's decor view as the root, so it works once the activity's content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public SupportEmailActivity_ViewBinding(final SupportEmailActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail at bind time if the view is missing or of another type, and the string
    // names the field in that error.
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.nominativo = Utils.findRequiredViewAsType(source, R.id.nominativo, "field 'nominativo'", EditText.class);
    target.telefono = Utils.findRequiredViewAsType(source, R.id.telefono, "field 'telefono'", EditText.class);
    target.messaggio = Utils.findRequiredViewAsType(source, R.id.messaggio, "field 'messaggio'", EditText.class);
    view = Utils.findRequiredView(source, R.id.privacy, "method 'privacy'");
    view2727 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "method 'send'");
    view2804 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    SupportEmailActivity target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.nominativo = null;
    target.telefono = null;
    target.messaggio = null;

    view2727.setOnClickListener(null);
    view2727 = null;
    view2804.setOnClickListener(null);
    view2804 = null;
    view2354.setOnClickListener(null);
    view2354 = null;
  }
}
