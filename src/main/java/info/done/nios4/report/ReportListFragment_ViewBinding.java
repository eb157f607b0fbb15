/*
 * Binds the toolbars, list, empty view and addons link of a ReportListFragment's view, and routes
 * clicks on the addons link and the close view to its methods. Every id is required here, the
 * close view included, so a layout missing any of them fails at bind time. unbind clears the
 * fields and listeners and may run only once.
 */
package info.done.nios4.report;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ReportListFragment_ViewBinding implements Unbinder {
  private ReportListFragment target;

  private View addonsLinkView;

  private View closeView;

  public ReportListFragment_ViewBinding(final ReportListFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // The list must be a ListView, or the typed lookup throws.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.listEmptyView = Utils.findRequiredView(source, R.id.list_empty_view, "field 'listEmptyView'");
    target.toolbarBottom = Utils.findRequiredView(source, R.id.toolbar_bottom, "field 'toolbarBottom'");
    view = Utils.findRequiredView(source, R.id.addons_link, "field 'addonsLink' and method 'addonsLink'");
    target.addonsLink = view;
    addonsLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addonsLink();
      }
    });
    // Close has no field in the fragment; the view is kept here only so its listener can be
    // removed later.
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ReportListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw.
    this.target = null;

    target.toolbar = null;
    target.list = null;
    target.listEmptyView = null;
    target.toolbarBottom = null;
    target.addonsLink = null;

    addonsLinkView.setOnClickListener(null);
    addonsLinkView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
