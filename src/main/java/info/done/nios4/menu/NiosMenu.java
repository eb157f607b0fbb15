package info.done.nios4.menu;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Root level of a menu, filled with addItem and then shown either as a popup attached to a view
 * or as a dialog. A menu without items shows nothing.
 */
public class NiosMenu {
  private final List<NiosMenuItem> items = new ArrayList<>();

  public static NiosMenu create() {
    return new NiosMenu();
  }

  public void addItem(NiosMenuItem item) {
    items.add(item);
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  /**
   * Opens the menu widthDp wide below the anchor, or above it with anchorToBottom. An empty menu
   * opens nothing.
   */
  public void showAsPopup(Context context, View anchor, float widthDp, boolean anchorToBottom) {
    if (!isEmpty()) {
      new NiosMenuPopup(context, items, anchor, widthDp, anchorToBottom);
    }
  }

  /**
   * Opens the menu in a dialog; the dialog closes itself when the menu is empty.
   */
  public void showAsDialog(FragmentManager fragmentManager) {
    NiosMenuDialog dialog = new NiosMenuDialog();
    dialog.setMenuItems(items);
    dialog.show(fragmentManager, null);
  }
}
