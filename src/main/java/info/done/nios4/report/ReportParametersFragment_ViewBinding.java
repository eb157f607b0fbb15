/*
 * Links the report-parameters fragment to its layout. It fills four view fields by id and routes
 * clicks on the next and back buttons to the fragment's `next` and `back` methods, through
 * listeners that ignore rapid repeat clicks. `unbind` clears the fields and listeners and can run
 * only once per binding.
 */
package info.done.nios4.report;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ReportParametersFragment_ViewBinding implements Unbinder {
  private ReportParametersFragment target;

  private View viewNext;

  private View viewBack;

  public ReportParametersFragment_ViewBinding(final ReportParametersFragment target,
      View source) {
    this.target = target;

    View view;
    // A required view that is missing from the layout makes binding fail, instead of leaving the
    // field null.
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.panelContentList = Utils.findRequiredViewAsType(source, R.id.panel_content_list, "field 'panelContentList'", RecyclerView.class);
    target.toolbarBottom = Utils.findRequiredView(source, R.id.toolbar_bottom, "field 'toolbarBottom'");
    view = Utils.findRequiredView(source, R.id.next, "method 'next'");
    // The button views are kept so `unbind` can remove their listeners.
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportParametersFragment target = this.target;
    // A second unbind throws, because `target` was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.title = null;
    target.panelContentList = null;
    target.toolbarBottom = null;

    // Removing the listeners stops the views from holding on to the fragment.
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
