/*
 * Binds the fragment's grid container and refresh button from the inflated view, failing if either
 * id is missing. Debounced clicks on the button are routed to the fragment's refreshButton method.
 * unbind clears both fields and removes the click listener.
 */
package info.done.nios4.settaggi;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ContatoriEditorFragment_ViewBinding implements Unbinder {
  private ContatoriEditorFragment target;

  private View refreshView;

  public ContatoriEditorFragment_ViewBinding(final ContatoriEditorFragment target, View source) {
    this.target = target;

    View view;
    target.gridContainer = Utils.findRequiredViewAsType(source, R.id.grid_container, "field 'gridContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.refresh_button, "field 'refreshButton' and method 'refreshButton'");
    target.refreshButton = view;
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshButton();
      }
    });
  }

  @Override
  public void unbind() {
    ContatoriEditorFragment target = this.target;
    // target is set to null on the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridContainer = null;
    target.refreshButton = null;

    // Removing the listener stops clicks on a detached view from calling back into the fragment.
    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
