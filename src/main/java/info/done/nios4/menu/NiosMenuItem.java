/*
 * Describes one menu row through chained setters that each return the same item; the adapter and
 * menu view in this package read the protected fields directly to draw the row, run its click
 * listener and open its sub-menu.
 */
package info.done.nios4.menu;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NiosMenuItem {
  public interface OnClickListener {
    void onClick(int i, Object tag);
  }

  public interface SubMenuGetter {
    List<NiosMenuItem> getSubMenuItems();
  }

  protected String label = "";
  @StringRes
  protected int labelResource = 0;
  protected String tip = null;
  @DrawableRes
  protected int iconResource = 0;
  @ColorInt
  protected Integer iconTintColor = null;
  protected boolean labelBold = false;
  @ColorInt
  protected Integer labelColor = null;
  protected Object tag = null;
  protected OnClickListener onClickListener = null;
  /**
   * Asked for the sub-menu's items only when the row is tapped; a non-null getter also shows the
   * row's arrow.
   */
  protected SubMenuGetter subMenuGetter = null;
  protected boolean arrow = false;

  public NiosMenuItem label(String label) {
    // A text label and a resource label exclude each other, since each setter clears the other; a
    // null or blank text becomes an empty string.
    this.label = StringUtils.defaultIfBlank(label, "");
    labelResource = 0;
    return this;
  }

  public NiosMenuItem label(@StringRes int labelResource) {
    this.label = "";
    this.labelResource = labelResource;
    return this;
  }

  public NiosMenuItem tip(String tip) {
    // A blank tip is stored as null, which the adapter draws as a hidden tip view.
    this.tip = StringUtils.defaultIfBlank(tip, null);
    return this;
  }

  public NiosMenuItem icon(@DrawableRes int iconResource) {
    this.iconResource = iconResource;
    return this;
  }

  public NiosMenuItem iconTint(@ColorInt Integer iconTintColor) {
    this.iconTintColor = iconTintColor;
    return this;
  }

  public NiosMenuItem bold(boolean bold) {
    this.labelBold = bold;
    return this;
  }

  public NiosMenuItem color(@ColorInt Integer color) {
    labelColor = color;
    return this;
  }

  public NiosMenuItem tag(Object tag) {
    this.tag = tag;
    return this;
  }

  public NiosMenuItem click(OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
    return this;
  }

  public NiosMenuItem arrow() {
    arrow = true;
    return this;
  }

  public NiosMenuItem subMenu(SubMenuGetter getter) {
    this.subMenuGetter = getter;
    return this;
  }
}
