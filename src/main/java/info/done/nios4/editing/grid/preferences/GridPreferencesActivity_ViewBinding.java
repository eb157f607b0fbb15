/*
 * Connects GridPreferencesActivity to its layout. It stores the RecyclerView found under R.id.list
 * in the activity's list field and makes both the close view and the overlay call the activity's
 * close method. unbind reverses this: it clears the list field, removes both click listeners and
 * drops the stored views. A second call throws because the target has already been cleared.
 */
package info.done.nios4.editing.grid.preferences;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class GridPreferencesActivity_ViewBinding implements Unbinder {

  private GridPreferencesActivity target;

  private View closeView;

  private View overlayView;

  public GridPreferencesActivity_ViewBinding(GridPreferencesActivity target) {
    // Uses the window's decor view as the root in which the views are looked up.
    this(target, target.getWindow().getDecorView());
  }

  public GridPreferencesActivity_ViewBinding(final GridPreferencesActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    // A debouncing listener, so a quick repeated tap does not call close twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.overlay, "method 'close'");
    overlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    GridPreferencesActivity target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;

    closeView.setOnClickListener(null);
    closeView = null;
    overlayView.setOnClickListener(null);
    overlayView = null;
  }
}
