/*
 * Looks up the view with id list as a ListView, fails if it is missing or of another type, and
 * assigns it to the fragment. Unbinding clears both that field and the target, so a second unbind
 * throws IllegalStateException.
 */
package info.done.nios4.welcome.database;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseTemplateWebFragment_ViewBinding implements Unbinder {
  private CreateDatabaseTemplateWebFragment target;

  public CreateDatabaseTemplateWebFragment_ViewBinding(CreateDatabaseTemplateWebFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
  }

  @Override
  public void unbind() {
    CreateDatabaseTemplateWebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
