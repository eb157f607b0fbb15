/*
 * Binds the fragment's views by id and routes clicks on back, close and actions to its methods
 * through debouncing listeners; unbind reverses both. The constructor needs the inflated layout,
 * since every lookup is required and fails on a missing id. unbind may run only once: a second
 * call throws IllegalStateException because target has already been cleared.
 */
package info.done.nios4.report;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;

public class ReportScriptTableFragment_ViewBinding implements Unbinder {
  private ReportScriptTableFragment target;

  /**
   * Kept apart from the fragment's fields so unbind can still remove their listeners after those
   * fields are nulled.
   */
  private View backButtonView;
  private View closeButtonView;
  private View actionsButtonView;

  public ReportScriptTableFragment_ViewBinding(final ReportScriptTableFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'toolbarBackButton' and method 'back'");
    target.toolbarBackButton = view;
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'toolbarCloseButton' and method 'close'");
    target.toolbarCloseButton = view;
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rowsHorizontalScroll = Utils.findRequiredViewAsType(source, R.id.rows_horizontal_scroll, "field 'rowsHorizontalScroll'", CompatHorizontalScrollView.class);
    target.rowsHeader = Utils.findRequiredViewAsType(source, R.id.rows_header, "field 'rowsHeader'", LinearLayout.class);
    target.rowsList = Utils.findRequiredViewAsType(source, R.id.rows, "field 'rowsList'", RecyclerView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    // The actions button has no field on the fragment; only its listener is kept, and the clicked
    // view is passed on as the popup anchor.
    view = Utils.findRequiredView(source, R.id.actions, "method 'showActions'");
    actionsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActions(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ReportScriptTableFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBackButton = null;
    target.toolbarCloseButton = null;
    target.title = null;
    target.rowsHorizontalScroll = null;
    target.rowsHeader = null;
    target.rowsList = null;
    target.progress = null;

    // Listeners are removed so the views no longer reach the fragment through them.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    actionsButtonView.setOnClickListener(null);
    actionsButtonView = null;
  }
}
