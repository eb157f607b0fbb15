/*
 * Binds the selection popup's title view and wires the close button to the activity's close
 * method, and undoes both on unbind. The one-argument constructor searches from the window's decor
 * view, so the content view has to be set first, as onCreate does before binding.
 */
package info.done.nios4.editing.grid;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class GridSelectionActivity_ViewBinding implements Unbinder {
  private GridSelectionActivity target;

  private View viewe8e;

  @UiThread
  public GridSelectionActivity_ViewBinding(GridSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GridSelectionActivity_ViewBinding(final GridSelectionActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    viewe8e = view;
    // The debouncing listener ignores a tap that follows another too quickly, so a double tap does
    // not trigger close twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GridSelectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;

    // The close button is kept in its own field so its listener can be removed here, even though
    // the activity holds no reference to that view.
    viewe8e.setOnClickListener(null);
    viewe8e = null;
  }
}
