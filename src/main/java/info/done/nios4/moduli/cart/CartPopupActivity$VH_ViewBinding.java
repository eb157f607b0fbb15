/*
 * Binds the nine views of a variant row holder (image, title, subtitle, value, cart area, add and
 * remove buttons and two quantity badges) from the row view when constructed, and clears them all
 * again in unbind. The constructor stores target before the lookups, and unbind reads and nulls
 * that field before clearing the holder, so unbind can run only once per binding.
 */
package info.done.nios4.moduli.cart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CartPopupActivity$VH_ViewBinding implements Unbinder {
  private CartPopupActivity.VH target;

  public CartPopupActivity$VH_ViewBinding(CartPopupActivity.VH target, View source) {
    this.target = target;

    target.immagine = Utils.findRequiredViewAsType(source, R.id.immagine, "field 'immagine'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.cart = Utils.findRequiredView(source, R.id.cart, "field 'cart'");
    target.cartAdd = Utils.findRequiredView(source, R.id.cart_add, "field 'cartAdd'");
    target.cartRemove = Utils.findRequiredView(source, R.id.cart_remove, "field 'cartRemove'");
    target.cartBadge = Utils.findRequiredViewAsType(source, R.id.cart_badge, "field 'cartBadge'", TextView.class);
    target.cartBadgeAdd = Utils.findRequiredViewAsType(source, R.id.cart_badge_add, "field 'cartBadgeAdd'", TextView.class);
  }

  @Override
  public void unbind() {
    CartPopupActivity.VH target = this.target;
    // A null target means unbind already ran, so a repeated call fails loudly instead of touching
    // the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.immagine = null;
    target.title = null;
    target.subtitle = null;
    target.value = null;
    target.cart = null;
    target.cartAdd = null;
    target.cartRemove = null;
    target.cartBadge = null;
    target.cartBadgeAdd = null;
  }
}
