/*
 * Binds the gallery thumbnail holder's thumb image and selection border from a row view when
 * constructed, and clears both in unbind. Unbind works only once: it nulls target first, so a
 * second call finds null and throws IllegalStateException.
 */
package info.done.nios4.moduli.cart;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CartPopupActivity$GalleryVH_ViewBinding implements Unbinder {
  private CartPopupActivity.GalleryVH target;

  public CartPopupActivity$GalleryVH_ViewBinding(CartPopupActivity.GalleryVH target, View source) {
    this.target = target;

    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", ImageView.class);
    target.border = Utils.findRequiredView(source, R.id.border, "field 'border'");
  }

  @Override
  public void unbind() {
    CartPopupActivity.GalleryVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumb = null;
    target.border = null;
  }
}
