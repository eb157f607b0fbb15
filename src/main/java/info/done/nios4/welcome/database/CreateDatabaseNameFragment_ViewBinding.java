/*
 * Connects CreateDatabaseNameFragment to its inflated layout. The constructor looks up the title,
 * message and name views by id, stores them in the fragment's fields, and sends clicks on the
 * proceed view to proceed() through a DebouncingOnClickListener. unbind undoes both steps, and a
 * second call throws IllegalStateException.
 */
package info.done.nios4.welcome.database;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseNameFragment_ViewBinding implements Unbinder {
  private CreateDatabaseNameFragment target;

  /**
   * view7f08023a keeps the proceed view so that unbind can detach its click listener.
   */
  private View view7f08023a;

  public CreateDatabaseNameFragment_ViewBinding(final CreateDatabaseNameFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout has no view with this id or the view is not of
    // the requested type, so a layout change fails at bind time.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
    view7f08023a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDatabaseNameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the check above.
    this.target = null;

    target.title = null;
    target.message = null;
    target.name = null;

    view7f08023a.setOnClickListener(null);
    view7f08023a = null;
  }
}
