/*
 * Looks up every view the categories fragment needs in its inflated layout and assigns them to its
 * fields. It then routes taps on the close view to the fragment's close method through a
 * debouncing listener. Each lookup is required, so a layout missing any of these ids fails at bind
 * time with an exception naming the field. unbind clears all fields and the listener, and throws
 * if called a second time.
 */
package info.done.nios4.addons;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;
import info.done.nios4.utils.ui.SearchView;

public class AddonsCategoriesFragment_ViewBinding implements Unbinder {
  private AddonsCategoriesFragment target;

  private View closeView;

  public AddonsCategoriesFragment_ViewBinding(final AddonsCategoriesFragment target, View source) {
    this.target = target;

    target.titleWrapper = Utils.findRequiredView(source, R.id.title_wrapper, "field 'titleWrapper'");
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", SearchView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", LinearLayout.class);
    target.splash = Utils.findRequiredView(source, R.id.splash, "field 'splash'");
    target.splashTitle = Utils.findRequiredViewAsType(source, R.id.splash_title, "field 'splashTitle'", TextView.class);
    target.splashText = Utils.findRequiredViewAsType(source, R.id.splash_text, "field 'splashText'", TextView.class);
    View view;
    // Unlike the activity's binding, close is required here, so closeView is set whenever unbind
    // runs.
    view = Utils.findRequiredView(source, R.id.close, "field 'close'");
    target.close = view;
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy keeps the fragment reachable for clearing its fields after this.target is
    // dropped.
    AddonsCategoriesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleWrapper = null;
    target.search = null;
    target.list = null;
    target.splash = null;
    target.splashTitle = null;
    target.splashText = null;
    target.close = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
