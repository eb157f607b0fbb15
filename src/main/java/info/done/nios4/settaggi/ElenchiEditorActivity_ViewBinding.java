/*
 * Connects ElenchiEditorActivity to its layout. The constructor looks up each required view by id,
 * stores ten of them in the activity's fields, and gives six buttons one shared click listener
 * that picks the activity method from the clicked view's id. unbind reverses this: it clears the
 * fields and listeners, and it can run only once.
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

public class ElenchiEditorActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees this and throws.
   */
  private ElenchiEditorActivity target;

  /**
   * The clicked views are kept so unbind can remove their listeners, including those of the three
   * buttons that have no field.
   */
  private View[] clickViews;

  public ElenchiEditorActivity_ViewBinding(ElenchiEditorActivity target) {
    // Without a given root, views are searched in the whole window of the activity, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ElenchiEditorActivity_ViewBinding(final ElenchiEditorActivity target, View source) {
    this.target = target;

    // A missing or wrongly typed view stops binding with an error that names the text given here.
    target.rowsList = Utils.findRequiredViewAsType(source, R.id.rows_list, "field 'rowsList'", RecyclerView.class);
    target.rowsContent = Utils.findRequiredViewAsType(source, R.id.rows_content, "field 'rowsContent'", ViewGroup.class);
    target.rowsHeader = Utils.findRequiredViewAsType(source, R.id.rows_header, "field 'rowsHeader'", LinearLayout.class);
    target.rowsHeaderAndToolbar = Utils.findRequiredViewAsType(source, R.id.rows_header_and_toolbar, "field 'rowsHeaderAndToolbar'", ViewGroup.class);
    target.rowsHorizontalScroll = Utils.findRequiredViewAsType(source, R.id.rows_horizontal_scroll, "field 'rowsHorizontalScroll'", CompatHorizontalScrollView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbarRowsMoveUp = Utils.findRequiredView(source, R.id.toolbar_rows_move_up, "field 'toolbarRowsMoveUp' and method 'rowsMoveUp'");
    target.toolbarRowsMoveDown = Utils.findRequiredView(source, R.id.toolbar_rows_move_down, "field 'toolbarRowsMoveDown' and method 'rowsMoveDown'");
    target.toolbarRowsRemove = Utils.findRequiredView(source, R.id.toolbar_rows_remove, "field 'toolbarRowsRemove' and method 'rowsRemove'");
    // These three buttons only trigger methods, so they stay local and are reachable later only
    // through clickViews.
    View rowsAdd = Utils.findRequiredView(source, R.id.toolbar_rows_add, "method 'rowAdd'");
    View selectAll = Utils.findRequiredView(source, R.id.toolbar_rows_select_all, "method 'rowToggleSelection'");
    View close = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    // The order here does not matter: the listener chooses by id, not by position.
    clickViews = new View[]{target.toolbarRowsMoveUp, target.toolbarRowsMoveDown, target.toolbarRowsRemove, rowsAdd, selectAll, close};

    // One debounced listener serves every button, so a burst of taps on one or more of them leads
    // to a single call.
    DebouncingOnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        int id = v.getId();
        // Each id maps to one activity method; a view with some other id does nothing.
        if (id == R.id.toolbar_rows_move_up) target.rowsMoveUp();
        else if (id == R.id.toolbar_rows_move_down) target.rowsMoveDown();
        else if (id == R.id.toolbar_rows_remove) target.rowsRemove();
        else if (id == R.id.toolbar_rows_add) target.rowAdd();
        else if (id == R.id.toolbar_rows_select_all) target.rowToggleSelection();
        else if (id == R.id.btn_close) target.close();
      }
    };
    // The listener is set only after every lookup has succeeded, so a failed lookup leaves no
    // button wired.
    for (View v : clickViews) v.setOnClickListener(listener);
  }

  @Override
  public void unbind() {
    ElenchiEditorActivity target = this.target;
    // Calling unbind twice fails at once instead of clearing an activity that is no longer bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so this binding no longer holds the activity.
    this.target = null;

    target.rowsList = null;
    target.rowsContent = null;
    target.rowsHeader = null;
    target.rowsHeaderAndToolbar = null;
    target.rowsHorizontalScroll = null;
    target.titleView = null;
    target.toolbar = null;
    target.toolbarRowsMoveUp = null;
    target.toolbarRowsMoveDown = null;
    target.toolbarRowsRemove = null;

    // Removing the listeners ends the references from the views to the activity; clearing the
    // array then releases the views.
    for (View v : clickViews) v.setOnClickListener(null);
    clickViews = null;
  }
}
