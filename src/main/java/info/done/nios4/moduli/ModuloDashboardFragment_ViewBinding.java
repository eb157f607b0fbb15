/*
 * Wires a ModuloDashboardFragment to its inflated view. The constructor stores the dashboard
 * wrapper and the bottom toolbar in the fragment's fields and routes clicks on the actions view to
 * showActions. unbind undoes all of this. The binding is built once per inflated view and must be
 * unbound once before that view is dropped.
 */
package info.done.nios4.moduli;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ModuloDashboardFragment_ViewBinding implements Unbinder {
  private ModuloDashboardFragment target;

  /**
   * Kept only so unbind can detach the click listener the constructor installed on it.
   */
  private View actionsButton;

  public ModuloDashboardFragment_ViewBinding(final ModuloDashboardFragment target, View source) {
    this.target = target;

    target.dashboardWrapper = Utils.findRequiredViewAsType(source, R.id.dashboard_wrapper, "field 'dashboardWrapper'", FrameLayout.class);
    target.toolbarBottom = Utils.findRequiredView(source, R.id.toolbar_bottom, "field 'toolbarBottom'");
    View view;
    view = Utils.findRequiredView(source, R.id.actions, "method 'showActions'");
    actionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActions(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ModuloDashboardFragment target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dashboardWrapper = null;
    target.toolbarBottom = null;

    actionsButton.setOnClickListener(null);
    actionsButton = null;
  }
}
