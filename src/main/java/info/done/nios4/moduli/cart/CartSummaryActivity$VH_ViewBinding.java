/*
 * Looks up each view of one cart summary row by its id in the row view and stores it in the
 * matching field of a CartSummaryActivity.VH holder. unbind then clears those fields. The
 * constructor runs when the holder calls ButterKnife.bind. A second unbind throws, because the
 * first one drops the target reference.
 */
package info.done.nios4.moduli.cart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CartSummaryActivity$VH_ViewBinding implements Unbinder {
  private CartSummaryActivity.VH target;

  public CartSummaryActivity$VH_ViewBinding(CartSummaryActivity.VH target,
      View source) {
    this.target = target;

    // Each required lookup fails at bind time if the row layout has no view with that id, so the
    // layout and these fields must stay in step.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.variante = Utils.findRequiredViewAsType(source, R.id.variante, "field 'variante'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.immagine = Utils.findRequiredViewAsType(source, R.id.immagine, "field 'immagine'", ImageView.class);
    // actionsWrapper, actionRemove and actionDettaglio are kept as plain View, so any view type in
    // the layout works for them.
    target.actionsWrapper = Utils.findRequiredView(source, R.id.actions_wrapper, "field 'actionsWrapper'");
    target.actionQ = Utils.findRequiredViewAsType(source, R.id.action_q, "field 'actionQ'", TextView.class);
    target.actionRemove = Utils.findRequiredView(source, R.id.action_remove, "field 'actionRemove'");
    target.actionDettaglio = Utils.findRequiredView(source, R.id.action_dettaglio, "field 'actionDettaglio'");
  }

  @Override
  public void unbind() {
    CartSummaryActivity.VH target = this.target;
    // A null target means unbind already ran, so a repeated call is rejected instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.variante = null;
    target.value = null;
    target.immagine = null;
    target.actionsWrapper = null;
    target.actionQ = null;
    target.actionRemove = null;
    target.actionDettaglio = null;
  }
}
