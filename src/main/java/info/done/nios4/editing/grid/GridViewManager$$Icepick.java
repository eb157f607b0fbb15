/*
 * Copies GridViewManager's selection, open-editor position and toolbar flags into and out of a
 * Bundle, each under a key named after its field. save writes its values after the superclass has
 * saved its own, and restore reads them back before passing the Bundle up, so both sides must use
 * the same keys.
 */
package info.done.nios4.editing.grid;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class GridViewManager$$Icepick<T extends info.done.nios4.editing.grid.GridViewManager> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  /**
   * Keys are prefixed with this class-name string, so they stay apart from other values stored in
   * the same Bundle.
   */
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.grid.GridViewManager$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so the target keeps its current field values.
    if (state == null) {
      return;
    }
    // The set was stored as a Serializable, so it comes back through a cast to the declared
    // HashSet type.
    target.selectedRowsIndexes = (HashSet<java.lang.Integer>) H.getSerializable(state, "selectedRowsIndexes");
    target.editorOpenedRowIndex = H.getBoxedInt(state, "editorOpenedRowIndex");
    target.editorOpenedFieldName = H.getString(state, "editorOpenedFieldName");
    target.showSelectCheckboxes = H.getBoolean(state, "showSelectCheckboxes");
    target.toolbarOpenRowDetailVisibility = H.getBoolean(state, "toolbarOpenRowDetailVisibility");
    target.toolbarSelectAllVisibility = H.getBoolean(state, "toolbarSelectAllVisibility");
    target.toolbarRemindersVisibility = H.getBoolean(state, "toolbarRemindersVisibility");
    target.barcodeReadingVisibility = H.getBoolean(state, "barcodeReadingVisibility");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "selectedRowsIndexes", (java.io.Serializable) target.selectedRowsIndexes);
    H.putBoxedInt(state, "editorOpenedRowIndex", target.editorOpenedRowIndex);
    H.putString(state, "editorOpenedFieldName", target.editorOpenedFieldName);
    H.putBoolean(state, "showSelectCheckboxes", target.showSelectCheckboxes);
    H.putBoolean(state, "toolbarOpenRowDetailVisibility", target.toolbarOpenRowDetailVisibility);
    H.putBoolean(state, "toolbarSelectAllVisibility", target.toolbarSelectAllVisibility);
    H.putBoolean(state, "toolbarRemindersVisibility", target.toolbarRemindersVisibility);
    H.putBoolean(state, "barcodeReadingVisibility", target.barcodeReadingVisibility);
  }
}
