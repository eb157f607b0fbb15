/*
 * Hosts a NiosMenuView in a cancelable dialog fragment with no title, which closes when the menu
 * asks to be dismissed. Items may arrive before or after view binding: setMenuItems stores them
 * and forwards them if the view exists, and onActivityCreated forwards the stored ones after
 * wiring the listener. An empty menu is dismissed in onStart, and short lists get vertical
 * margins.
 */
package info.done.nios4.menu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.R;

import java.util.List;

public class NiosMenuDialog extends DialogFragment implements NiosMenuView.Listener {
  private List<NiosMenuItem> items = null;

  @BindView(R.id.menu)
  NiosMenuView menuView = null;

  @BindDimen(R.dimen.vertical_padding)
  int verticalPadding;

  private Unbinder unbinder;

  public void setMenuItems(List<NiosMenuItem> items) {
    this.items = items;

    if (menuView != null) {
      menuView.setMenuItems(items);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_nios_menu, container);
    unbinder = ButterKnife.bind(this, v);
    return v;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setCancelable(true);

    // Set before the items so the first list-changed callback already reaches this dialog and sets
    // the margins.
    menuView.setListener(this);

    if (items != null) {
      menuView.setMenuItems(items);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (isEmpty()) {
      dismiss();
    }
  }

  public boolean isEmpty() {
    // A null or empty stored list, or an empty root list in the bound view, counts as empty.
    return items == null || items.isEmpty() || (menuView != null && menuView.isEmpty());
  }

  @Override
  public void onNiosMenuDismiss() {
    dismiss();
  }

  @Override
  public void onNiosMenuListResize() { }

  @Override
  public void onNiosMenuListChanged(int count) {
    if (menuView != null) {
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuView.getLayoutParams();
      // Lists under four rows get verticalPadding above and below, longer ones none: 3 rows gives
      // the padding, 5 gives 0.
      int padding = (count < 4) ? verticalPadding : 0;
      if (padding != lp.topMargin || padding != lp.bottomMargin) {
        lp.bottomMargin = padding;
        lp.topMargin = padding;
        menuView.setLayoutParams(lp);
      }
    }
  }

  @Override
  public void onDestroyView() {
    // Unbinding resets menuView to null, so later callbacks skip their null-guarded work.
    unbinder.unbind();
    super.onDestroyView();
  }
}
