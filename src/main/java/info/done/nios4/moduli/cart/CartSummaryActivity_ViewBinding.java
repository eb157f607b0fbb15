/*
 * Connects CartSummaryActivity's list, empty view, badge and confirm button to its fields, and
 * routes clicks on the confirm, delete and close views to confirmCart, deleteCart and close. The
 * views that carry listeners are kept in fields so that unbind can detach those listeners and
 * clear every bound reference. unbind may run only once per instance.
 */
package info.done.nios4.moduli.cart;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CartSummaryActivity_ViewBinding implements Unbinder {
  private CartSummaryActivity target;

  private View viewCartConfirm;

  private View viewCartDelete;

  private View viewClose;

  public CartSummaryActivity_ViewBinding(CartSummaryActivity target) {
    // Without an explicit root view, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public CartSummaryActivity_ViewBinding(final CartSummaryActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.listEmpty = Utils.findRequiredView(source, R.id.list_empty, "field 'listEmpty'");
    target.cartBadge = Utils.findRequiredViewAsType(source, R.id.cart_badge, "field 'cartBadge'", TextView.class);
    View view;
    // One lookup serves both the buttonConfirm field and the confirmCart click handler. The view
    // is then cast to TextView for the field.
    view = Utils.findRequiredView(source, R.id.cart_confirm, "field 'buttonConfirm' and method 'confirmCart'");
    target.buttonConfirm = Utils.castView(view, R.id.cart_confirm, "field 'buttonConfirm'", TextView.class);
    viewCartConfirm = view;
    // The debouncing listener ignores a click that arrives right after another one, so a quick
    // double tap on confirm is not handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmCart(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cart_delete, "method 'deleteCart'");
    viewCartDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteCart();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    CartSummaryActivity target = this.target;
    // A null target means unbind already ran, and a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.listEmpty = null;
    target.cartBadge = null;
    target.buttonConfirm = null;

    // Removing the listeners stops the views from calling back into an activity whose bindings are
    // gone.
    viewCartConfirm.setOnClickListener(null);
    viewCartConfirm = null;
    viewCartDelete.setOnClickListener(null);
    viewCartDelete = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
