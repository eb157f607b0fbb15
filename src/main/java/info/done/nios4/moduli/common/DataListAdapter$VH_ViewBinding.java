/*
 * Fills the row holder's view fields from the inflated row view and clears them again on unbind.
 * title, subtitle and value are looked up with findRequiredViewAsType, which throws when the view
 * is absent. The remaining fields are looked up optionally and stay null when the layout lacks
 * them, which is why VH marks them @Nullable and the adapter null-checks them before use.
 */
package info.done.nios4.moduli.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class DataListAdapter$VH_ViewBinding implements Unbinder {
  private DataListAdapter.VH target;

  public DataListAdapter$VH_ViewBinding(DataListAdapter.VH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.titleExp = Utils.findOptionalViewAsType(source, R.id.title_exp, "field 'titleExp'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    // cart, indexBarSpacer and colore are plain View fields, so they use findViewById directly;
    // each is null when the layout does not contain that id.
    target.cart = source.findViewById(R.id.cart);
    target.cartBadge = Utils.findOptionalViewAsType(source, R.id.cart_badge, "field 'cartBadge'", TextView.class);
    target.indexBarSpacer = source.findViewById(R.id.index_bar_spacer);
    target.colore = source.findViewById(R.id.colore);
    target.immagine = Utils.findOptionalViewAsType(source, R.id.immagine, "field 'immagine'", ImageView.class);
  }

  @Override
  public void unbind() {
    DataListAdapter.VH target = this.target;
    // The target reference is dropped before the fields are nulled, so a repeated unbind fails
    // here instead of touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.titleExp = null;
    target.subtitle = null;
    target.value = null;
    target.cart = null;
    target.cartBadge = null;
    target.indexBarSpacer = null;
    target.colore = null;
    target.immagine = null;
  }
}
