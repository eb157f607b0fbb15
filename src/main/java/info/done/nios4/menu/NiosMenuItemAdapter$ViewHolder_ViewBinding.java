/*
 * Butter Knife binder for a menu row's ViewHolder. The constructor takes the label, tip, icon and
 * arrow views from the row's source view, and each must exist with the expected type. unbind nulls
 * the four fields and may run only once per binder.
 */
package info.done.nios4.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Sets the views of one menu row.
 */
public class NiosMenuItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NiosMenuItemAdapter.ViewHolder target;

  public NiosMenuItemAdapter$ViewHolder_ViewBinding(NiosMenuItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.tip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tip'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    // The arrow is kept as a plain View, so any view type in the layout is accepted.
    target.arrow = Utils.findRequiredView(source, R.id.arrow, "field 'arrow'");
  }

  @Override
  public void unbind() {
    NiosMenuItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes a second unbind throw instead of clearing again.
    this.target = null;

    target.label = null;
    target.tip = null;
    target.icon = null;
    target.arrow = null;
  }
}
