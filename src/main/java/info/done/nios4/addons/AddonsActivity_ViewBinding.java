/*
 * Connects the close view in the activity layout to AddonsActivity.close through a debouncing
 * listener that ignores rapid repeat taps. The view is optional, so a layout without it binds
 * nothing. unbind detaches the listener and throws if called a second time.
 */
package info.done.nios4.addons;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import info.done.nios4.R;

public class AddonsActivity_ViewBinding implements Unbinder {
  private AddonsActivity target;

  private View closeView;

  /**
   * Binds against the window's decor view, so the whole activity layout is searched.
   */
  public AddonsActivity_ViewBinding(AddonsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddonsActivity_ViewBinding(final AddonsActivity target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.close);
    if (view != null) {
      closeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.close();
        }
      });
    }
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (closeView != null) {
      closeView.setOnClickListener(null);
      closeView = null;
    }
  }
}
