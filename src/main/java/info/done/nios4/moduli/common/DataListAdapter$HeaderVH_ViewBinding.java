/*
 * Binds the header holder's label field to the R.id.label TextView in the given view. unbind
 * clears the target first and then the field, so a second call throws IllegalStateException.
 */
package info.done.nios4.moduli.common;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class DataListAdapter$HeaderVH_ViewBinding implements Unbinder {
  private DataListAdapter.HeaderVH target;

  public DataListAdapter$HeaderVH_ViewBinding(DataListAdapter.HeaderVH target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
  }

  @Override
  public void unbind() {
    DataListAdapter.HeaderVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}
