/*
 * Shows a NiosMenuView in a focusable, transparent popup dropped from an anchor view, or placed
 * above it when anchorToBottom is set. The constructor shows the popup before filling the menu,
 * then sizes it: content is measured against the height available at the anchor and the popup
 * moved, and a posted check repeats the move after layout. The menu asks for a resize during
 * sub-menu slides, which reruns this sizing.
 */
package info.done.nios4.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import info.done.nios4.R;

import java.util.List;

public class NiosMenuPopup extends PopupWindow implements NiosMenuView.Listener {
  private View anchor;
  private boolean anchorToBottom;
  private NiosMenuView menuView;
  private View contentView;
  private int availableHeightMargin;

  public NiosMenuPopup(Context context, List<NiosMenuItem> items, View anchor, float widthDp, boolean anchorToBottom) {
    super(context);

    // Set the content view.
    contentView = LayoutInflater.from(context).inflate(R.layout.popup_nios_menu, null);
    menuView = contentView.findViewById(R.id.menu);
    menuView.setListener(this);
    setContentView(contentView);

    // Set the width and height.
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, dm);
    setWidth(width);
    setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

    // Allow popup to gain focus.
    setOutsideTouchable(false);
    // Focus lets the menu view receive the back key.
    setFocusable(true);

    // Background is transparent.
    this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // Display the popup on the screen.
    this.anchor = anchor;
    this.anchorToBottom = anchorToBottom;
    showAsDropDown(anchor);

    // Set the menu view's items.
    menuView.setMenuItems(items);

    // Keeps a 10dp gap between the measured height limit and the available height.
    availableHeightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);

    resizeMeasuringList();
  }

  public boolean isEmpty() {
    return (menuView != null && menuView.isEmpty());
  }

  private void resizeMeasuringList() {
    fixPosition();
    contentView.post(new Runnable() {
      @Override
      public void run() {
        checkPosition();
      }
    });
  }

  private void fixPosition() {
    // Calculate the popup's dimensions.
    contentView.measure(
        View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(getMaxAvailableHeight(anchor) - availableHeightMargin, View.MeasureSpec.AT_MOST)
    );
    int w = contentView.getMeasuredWidth();
    int h = contentView.getMeasuredHeight();

    // Fix the popup's position.
    int x = 0;
    // Offsets are from the anchor's bottom-left; above mode shifts up by anchor plus popup height,
    // e.g. a 48px anchor and 200px popup give y = -248, so the popup's bottom meets the anchor's
    // top.
    int y = (anchorToBottom) ? (0 - anchor.getHeight() - h) : 0;
    update(anchor, x, y, w, h);
  }

  private void checkPosition() {
    // If the popup ended up below the top of its anchor, reposition it.
    if (anchorToBottom) {
      int[] measuredLoc  = new int[2];
      int[] anchorLoc    = new int[2];

      contentView.getLocationOnScreen(measuredLoc);
      anchor.getLocationOnScreen(anchorLoc);

      // Screen y grows downward, so a popup top lower than the anchor top means it did not land
      // above, and it is placed again.
      if (measuredLoc[1] > anchorLoc[1]) {
        fixPosition();
      }
    }
  }

  @Override
  public void onNiosMenuDismiss() {
    dismiss();
  }

  @Override
  public void onNiosMenuListChanged(int count) { }

  @Override
  public void onNiosMenuListResize() {
    resizeMeasuringList();
  }
}
