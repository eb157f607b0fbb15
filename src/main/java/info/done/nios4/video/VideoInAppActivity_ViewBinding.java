/*
 * Assigns the activity's view fields from the layout and routes clicks on the close view to
 * close(). unbind reverses both steps. Each required lookup fails if its view is missing from the
 * layout.
 */
package info.done.nios4.video;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class VideoInAppActivity_ViewBinding implements Unbinder {
  private VideoInAppActivity target;

  private View closeView;

  @UiThread
  public VideoInAppActivity_ViewBinding(VideoInAppActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoInAppActivity_ViewBinding(final VideoInAppActivity target, View source) {
    this.target = target;

    View view;
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progress_wrapper, "field 'progressWrapper'", LinearLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager2.class);
    target.hideWrapper = Utils.findRequiredView(source, R.id.hide_wrapper, "field 'hideWrapper'");
    target.hide = Utils.findRequiredViewAsType(source, R.id.hide, "field 'hide'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    // The debouncing listener drops a repeat click that arrives right after the first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoInAppActivity target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressWrapper = null;
    target.pager = null;
    target.hideWrapper = null;
    target.hide = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
