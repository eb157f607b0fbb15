/*
 * Binds the fragment's list field to its ListView and clears it on unbind. A second unbind throws.
 */
package info.done.nios4.settaggi;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class TabelleAccessorieFragment_ViewBinding implements Unbinder {
  private TabelleAccessorieFragment target;

  public TabelleAccessorieFragment_ViewBinding(TabelleAccessorieFragment target, View source) {
    this.target = target;
    // Fails with an error naming 'list' if the id is missing or is not a ListView.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
  }

  @Override
  public void unbind() {
    TabelleAccessorieFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.list = null;
  }
}
