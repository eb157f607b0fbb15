/*
 * Looks up the grid container and the four toolbar buttons in the inflated layout, stores them on
 * the fragment, and routes each button's clicks to the matching fragment method. The views are
 * also kept here so unbind can detach the click listeners and clear the fragment's fields. unbind
 * may run only once per binding.
 */
package info.done.nios4.settaggi;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ArchiviEditorFragment_ViewBinding implements Unbinder {
  private ArchiviEditorFragment target;

  private View rowsAddView;

  private View rowsRemoveView;

  private View rowsMoveUpView;

  private View rowsMoveDownView;

  /**
   * The required lookups fail when an id is missing from the layout, and the description string
   * names the field in that error.
   */
  public ArchiviEditorFragment_ViewBinding(final ArchiviEditorFragment target, View source) {
    this.target = target;

    View view;
    target.gridContainer = Utils.findRequiredViewAsType(source, R.id.grid_container, "field 'gridContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.rows_add, "field 'toolbarRowsAdd' and method 'add'");
    target.toolbarRowsAdd = view;
    rowsAddView = view;
    // A debouncing listener keeps rapid repeated taps from starting the action several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.add();
      }
    });
    view = Utils.findRequiredView(source, R.id.rows_remove, "field 'toolbarRowsRemove' and method 'remove'");
    target.toolbarRowsRemove = view;
    rowsRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.remove();
      }
    });
    view = Utils.findRequiredView(source, R.id.rows_move_down, "field 'toolbarRowsMoveDown' and method 'moveDown'");
    target.toolbarRowsMoveDown = view;
    rowsMoveDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.moveDown();
      }
    });
    view = Utils.findRequiredView(source, R.id.rows_move_up, "field 'toolbarRowsMoveUp' and method 'moveUp'");
    target.toolbarRowsMoveUp = view;
    rowsMoveUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.moveUp();
      }
    });
  }

  @Override
  public void unbind() {
    ArchiviEditorFragment target = this.target;
    // A second unbind throws, because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridContainer = null;
    target.toolbarRowsAdd = null;
    target.toolbarRowsRemove = null;
    target.toolbarRowsMoveDown = null;
    target.toolbarRowsMoveUp = null;

    // Removing the listeners drops the views' references to the fragment through the anonymous
    // click classes.
    rowsAddView.setOnClickListener(null);
    rowsAddView = null;
    rowsRemoveView.setOnClickListener(null);
    rowsRemoveView = null;
    rowsMoveDownView.setOnClickListener(null);
    rowsMoveDownView = null;
    rowsMoveUpView.setOnClickListener(null);
    rowsMoveUpView = null;
  }
}
