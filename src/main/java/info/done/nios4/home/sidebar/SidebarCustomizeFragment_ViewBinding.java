/*
 * Wires the three buttons of SidebarCustomizeFragment to its video, marketplace and back methods
 * through debouncing listeners, which ignore taps that follow too quickly. No fields of the
 * fragment are set here. unbind clears the target and detaches each listener, throwing if called a
 * second time.
 */
package info.done.nios4.home.sidebar;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class SidebarCustomizeFragment_ViewBinding implements Unbinder {
  private SidebarCustomizeFragment target;

  private View viewVideo;

  private View viewDeveloper;

  private View viewBack;

  public SidebarCustomizeFragment_ViewBinding(final SidebarCustomizeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, so all three buttons must exist in the
    // inflated view.
    view = Utils.findRequiredView(source, R.id.video, "method 'video'");
    viewVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.video();
      }
    });
    // The developer button calls marketplace(), the fragment method bound to that id.
    view = Utils.findRequiredView(source, R.id.developer, "method 'marketplace'");
    viewDeveloper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.marketplace();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their references to the fragment, so the views no longer keep
    // it reachable.
    viewVideo.setOnClickListener(null);
    viewVideo = null;
    viewDeveloper.setOnClickListener(null);
    viewDeveloper = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
