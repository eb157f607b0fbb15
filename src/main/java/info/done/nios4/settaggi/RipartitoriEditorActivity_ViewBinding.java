/*
 * Connects RipartitoriEditorActivity to its layout. It looks up each required view by id, stores
 * eleven of them in activity fields, and gives seven views one debounced click listener that calls
 * an activity method chosen by the clicked id. unbind clears the fields and listeners. It may run
 * once.
 */
package info.done.nios4.settaggi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;

public class RipartitoriEditorActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which lets a second call be detected.
   */
  private RipartitoriEditorActivity target;

  /**
   * Kept for unbind, because four of the clickable views have no field of their own.
   */
  private View[] clickViews;

  public RipartitoriEditorActivity_ViewBinding(RipartitoriEditorActivity target) {
    // Searches the activity's whole window, so its content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RipartitoriEditorActivity_ViewBinding(final RipartitoriEditorActivity target, View source) {
    this.target = target;

    // Field names match those of the Elenchi editor binding, but the layout ids differ, so each
    // activity needs its own layout.
    target.rowsList = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rowsList'", RecyclerView.class);
    target.rowsContent = Utils.findRequiredViewAsType(source, R.id.rows_content, "field 'rowsContent'", ViewGroup.class);
    target.rowsHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'rowsHeader'", LinearLayout.class);
    target.rowsHeaderAndToolbar = Utils.findRequiredViewAsType(source, R.id.headerAndToolbar, "field 'rowsHeaderAndToolbar'", ViewGroup.class);
    target.rowsHorizontalScroll = Utils.findRequiredViewAsType(source, R.id.headerScrollView, "field 'rowsHorizontalScroll'", CompatHorizontalScrollView.class);
    target.toolbarRowsRemove = Utils.findRequiredView(source, R.id.remove, "field 'toolbarRowsRemove' and method 'rowsRemove'");
    target.toolbarRowsMoveUp = Utils.findRequiredView(source, R.id.up, "field 'toolbarRowsMoveUp' and method 'rowsMoveUp'");
    target.toolbarRowsMoveDown = Utils.findRequiredView(source, R.id.down, "field 'toolbarRowsMoveDown' and method 'rowsMoveDown'");
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // toolbarBottom is only stored and gets no click handling here.
    target.toolbarBottom = Utils.findRequiredView(source, R.id.toolbarBottom, "field 'toolbarBottom'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    // Buttons with a method but no field are kept only in clickViews.
    View rowAdd = Utils.findRequiredView(source, R.id.row_add_button, "method 'rowAdd'");
    View selector = Utils.findRequiredView(source, R.id.headerSelector, "method 'rowToggleSelection'");
    View actions = Utils.findRequiredView(source, R.id.actions, "method 'actions'");
    View home = Utils.findRequiredView(source, R.id.home, "method 'close'");
    clickViews = new View[]{target.toolbarRowsRemove, target.toolbarRowsMoveUp, target.toolbarRowsMoveDown, rowAdd, selector, actions, home};

    // A single debounced listener means rapid taps on several of these views lead to one call.
    DebouncingOnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        int id = v.getId();
        if (id == R.id.remove) target.rowsRemove();
        else if (id == R.id.up) target.rowsMoveUp();
        else if (id == R.id.down) target.rowsMoveDown();
        else if (id == R.id.row_add_button) target.rowAdd();
        else if (id == R.id.headerSelector) target.rowToggleSelection();
        else if (id == R.id.actions) target.actions(v);
        else if (id == R.id.home) target.close();
      }
    };
    // Listeners are attached only once every view has been found, so a missing view leaves nothing
    // half wired.
    for (View v : clickViews) v.setOnClickListener(listener);
  }

  @Override
  public void unbind() {
    RipartitoriEditorActivity target = this.target;
    // Fails fast if the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowsList = null;
    target.rowsContent = null;
    target.rowsHeader = null;
    target.rowsHeaderAndToolbar = null;
    target.rowsHorizontalScroll = null;
    target.toolbarRowsRemove = null;
    target.toolbarRowsMoveUp = null;
    target.toolbarRowsMoveDown = null;
    target.toolbar = null;
    target.toolbarBottom = null;
    target.titleView = null;

    // Removing the listeners drops the references from the views to the activity.
    for (View v : clickViews) v.setOnClickListener(null);
    clickViews = null;
  }
}
