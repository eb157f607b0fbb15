/*
 * Binds the gridContainer view of SezioniEditorFragment from the given root and clears it on
 * unbind. A second unbind throws.
 */
package info.done.nios4.settaggi;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class SezioniEditorFragment_ViewBinding implements Unbinder {
  private SezioniEditorFragment target;

  public SezioniEditorFragment_ViewBinding(SezioniEditorFragment target, View source) {
    this.target = target;
    // Binding fails with an error naming gridContainer if the view is missing or is not a
    // ViewGroup.
    target.gridContainer = Utils.findRequiredViewAsType(source, R.id.grid_container, "field 'gridContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SezioniEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.gridContainer = null;
  }
}
