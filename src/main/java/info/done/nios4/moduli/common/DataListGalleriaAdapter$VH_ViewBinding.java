/*
 * Binds the gallery holder's extra views on top of the base list holder binding. The constructor
 * runs the parent binding first, then looks up six required ids in the inflated item. unbind
 * clears those fields before handing off to the parent.
 */
package info.done.nios4.moduli.common;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import info.done.nios4.R;

public class DataListGalleriaAdapter$VH_ViewBinding extends DataListAdapter$VH_ViewBinding {
  private DataListGalleriaAdapter.VH target;

  public DataListGalleriaAdapter$VH_ViewBinding(DataListGalleriaAdapter.VH target, View source) {
    super(target, source);

    this.target = target;

    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.itemWrapper = Utils.findRequiredView(source, R.id.item_wrapper, "field 'itemWrapper'");
    target.cartWrapper = Utils.findRequiredView(source, R.id.cart_wrapper, "field 'cartWrapper'");
    target.cartQ = Utils.findRequiredViewAsType(source, R.id.cart_q, "field 'cartQ'", TextView.class);
    target.cartRemove = Utils.findRequiredView(source, R.id.cart_remove, "field 'cartRemove'");
    target.dettaglio = Utils.findRequiredView(source, R.id.dettaglio, "field 'dettaglio'");
  }

  @Override
  public void unbind() {
    DataListGalleriaAdapter.VH target = this.target;
    // Clearing target first means a second unbind finds it null and throws, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.itemWrapper = null;
    target.cartWrapper = null;
    target.cartQ = null;
    target.cartRemove = null;
    target.dettaglio = null;

    super.unbind();
  }
}
