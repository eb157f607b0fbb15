/*
 * Adds the itemWrapper view of a DataListColonneAdapter.VH on top of the bindings of the base
 * holder. unbind clears its own field and then delegates to the base, throwing on a second call
 * before reaching it.
 */
package info.done.nios4.moduli.common;

import android.view.View;

import butterknife.internal.Utils;

import info.done.nios4.R;

public class DataListColonneAdapter$VH_ViewBinding extends DataListAdapter$VH_ViewBinding {
  private DataListColonneAdapter.VH target;

  public DataListColonneAdapter$VH_ViewBinding(DataListColonneAdapter.VH target, View source) {
    super(target, source);

    this.target = target;

    target.itemWrapper = Utils.findRequiredView(source, R.id.item_wrapper, "field 'itemWrapper'");
  }

  @Override
  public void unbind() {
    DataListColonneAdapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemWrapper = null;

    super.unbind();
  }
}
