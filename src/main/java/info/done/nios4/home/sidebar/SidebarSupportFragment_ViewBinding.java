/*
 * Attaches click listeners on the buy, custom setup and back views of a SidebarSupportFragment
 * layout to the fragment's matching methods. The views are kept so unbind can remove the
 * listeners. No fragment fields are assigned, and all three ids must be present or binding fails.
 */
package info.done.nios4.home.sidebar;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class SidebarSupportFragment_ViewBinding implements Unbinder {
  private SidebarSupportFragment target;

  private View viewBuy;

  private View viewCustomSetup;

  private View viewBack;

  public SidebarSupportFragment_ViewBinding(final SidebarSupportFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming method 'buy' if the id is absent from source.
    view = Utils.findRequiredView(source, R.id.buy, "method 'buy'");
    viewBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buy();
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_setup, "method 'customSetup'");
    viewCustomSetup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.customSetup();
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
  public void unbind() {
    // A second unbind throws. target is nulled first so that guard trips next time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops its captured reference to the fragment.
    viewBuy.setOnClickListener(null);
    viewBuy = null;
    viewCustomSetup.setOnClickListener(null);
    viewCustomSetup = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
