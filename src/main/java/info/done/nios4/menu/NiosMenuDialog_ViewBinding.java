package info.done.nios4.menu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Sets the dialog's menu view and its padding from the inflated layout.
 */
public class NiosMenuDialog_ViewBinding implements Unbinder {
  private NiosMenuDialog target;

  public NiosMenuDialog_ViewBinding(NiosMenuDialog target, View source) {
    this.target = target;

    target.menuView = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menuView'", NiosMenuView.class);
    target.verticalPadding = source.getContext().getResources().getDimensionPixelSize(R.dimen.vertical_padding);
  }

  @Override
  public void unbind() {
    NiosMenuDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // setMenuItems checks for null, so items set after unbinding are only stored.
    target.menuView = null;
  }
}
