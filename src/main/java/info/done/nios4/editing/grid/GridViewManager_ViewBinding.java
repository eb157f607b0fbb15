/*
 * Binds the row-grid manager's header, toolbar buttons, barcode reader and row list to views under
 * source, and routes toolbar taps to the manager's action methods. The constructor stores each
 * clickable view both in the manager's field, where there is one, and in a private field of its
 * own, so unbind can still detach the listeners after the manager's fields are nulled. Two views
 * are optional and may be null when the layout lacks them; every other id must exist or binding
 * throws. Unbind may run once; a second call throws.
 */
package info.done.nios4.editing.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;
import info.done.nios4.utils.ui.BarcodeReadingView;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;

public class GridViewManager_ViewBinding implements Unbinder {
  private GridViewManager target;

  private View view1021;

  private View view10aa;

  private View view109e;

  private View view109f;

  private View view10a9;

  private View view10a5;

  private View view10a6;

  private View view10a7;

  private View view10ab;

  private View view10a1;

  @UiThread
  public GridViewManager_ViewBinding(final GridViewManager target, View source) {
    this.target = target;

    View view;
    // Optional lookup: when the id is missing this field is set to null instead of failing.
    target.rowsHorizontalScroll = Utils.findOptionalViewAsType(source, R.id.rows_horizontal_scroll, "field 'rowsHorizontalScroll'", CompatHorizontalScrollView.class);
    target.rowsContent = Utils.findRequiredViewAsType(source, R.id.rows_content, "field 'rowsContent'", ViewGroup.class);
    target.rowsHeaderAndToolbar = Utils.findRequiredViewAsType(source, R.id.rows_header_and_toolbar, "field 'rowsHeaderAndToolbar'", ViewGroup.class);
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // The add button and its tip both call rowAdd, giving two tap targets for the same action.
    view = Utils.findRequiredView(source, R.id.rows_add, "field 'toolbarRowsAdd' and method 'rowAdd'");
    target.toolbarRowsAdd = view;
    view109e = view;
    // Every toolbar listener here is debounced, so a quick double tap runs its action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.rows_add_tip, "field 'toolbarRowsAddTip' and method 'rowAdd'");
    // Only the tip is cast to TextView; the other toolbar buttons are kept as plain View.
    target.toolbarRowsAddTip = Utils.castView(view, R.id.rows_add_tip, "field 'toolbarRowsAddTip'", TextView.class);
    view109f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.rows_remove, "field 'toolbarRowsRemove' and method 'rowsRemove'");
    target.toolbarRowsRemove = view;
    view10a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowsRemove();
      }
    });
    view = Utils.findRequiredView(source, R.id.rows_move_down, "field 'toolbarRowsMoveDown' and method 'rowsMoveDown'");
    target.toolbarRowsMoveDown = view;
    view10a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowsMoveDown();
      }
    });
    view = Utils.findRequiredView(source, R.id.rows_move_up, "field 'toolbarRowsMoveUp' and method 'rowsMoveUp'");
    target.toolbarRowsMoveUp = view;
    view10a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowsMoveUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.rows_open_detail, "field 'toolbarRowsOpenDetail' and method 'rowsOpenDetail'");
    target.toolbarRowsOpenDetail = view;
    view10a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowsOpenDetail();
      }
    });
    // Select-all calls the manager's no-argument rowToggleSelection.
    view = Utils.findRequiredView(source, R.id.rows_select_all, "field 'toolbarRowsSelectAll' and method 'rowToggleSelection'");
    target.toolbarRowsSelectAll = view;
    view10ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowToggleSelection();
      }
    });
    // The functions, scripts and more buttons pass the tapped view to their handler, while the
    // other buttons call their handlers with no arguments.
    view = Utils.findRequiredView(source, R.id.rows_functions, "field 'toolbarRowsFunctions' and method 'rowsAddModificatore'");
    target.toolbarRowsFunctions = view;
    view10a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowsAddModificatore(p0);
      }
    });
    // Refresh gets no listener here, so it has no private field and nothing to clear in unbind.
    target.toolbarRowsRefresh = Utils.findRequiredView(source, R.id.rows_refresh, "field 'toolbarRowsRefresh'");
    view = Utils.findRequiredView(source, R.id.rows_scripts, "field 'toolbarRowsScripts' and method 'rowsScripts'");
    target.toolbarRowsScripts = view;
    view10aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowsScripts(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'more'");
    target.more = view;
    view1021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more(p0);
      }
    });
    target.barcodeReading = Utils.findRequiredViewAsType(source, R.id.barcode_reading, "field 'barcodeReading'", BarcodeReadingView.class);
    // The header is optional as well and may be null when the layout lacks it.
    target.rowsHeader = Utils.findOptionalViewAsType(source, R.id.rows_header, "field 'rowsHeader'", LinearLayout.class);
    target.rowsList = Utils.findRequiredViewAsType(source, R.id.rows, "field 'rowsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridViewManager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a repeated unbind hit the check above instead of
    // nulling fields twice.
    this.target = null;

    target.rowsHorizontalScroll = null;
    target.rowsContent = null;
    target.rowsHeaderAndToolbar = null;
    target.toolbar = null;
    target.toolbarRowsAdd = null;
    target.toolbarRowsAddTip = null;
    target.toolbarRowsRemove = null;
    target.toolbarRowsMoveDown = null;
    target.toolbarRowsMoveUp = null;
    target.toolbarRowsOpenDetail = null;
    target.toolbarRowsSelectAll = null;
    target.toolbarRowsFunctions = null;
    target.toolbarRowsRefresh = null;
    target.toolbarRowsScripts = null;
    target.more = null;
    target.barcodeReading = null;
    target.rowsHeader = null;
    target.rowsList = null;

    // Listeners are removed through the private fields because the manager's fields were just
    // nulled; ten views got listeners, and each is cleared once.
    view109e.setOnClickListener(null);
    view109e = null;
    view109f.setOnClickListener(null);
    view109f = null;
    view10a9.setOnClickListener(null);
    view10a9 = null;
    view10a5.setOnClickListener(null);
    view10a5 = null;
    view10a6.setOnClickListener(null);
    view10a6 = null;
    view10a7.setOnClickListener(null);
    view10a7 = null;
    view10ab.setOnClickListener(null);
    view10ab = null;
    view10a1.setOnClickListener(null);
    view10a1 = null;
    view10aa.setOnClickListener(null);
    view10aa = null;
    view1021.setOnClickListener(null);
    view1021 = null;
  }
}
