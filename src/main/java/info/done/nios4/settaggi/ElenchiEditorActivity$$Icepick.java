/*
 * Copies four fields of ElenchiEditorActivity to and from a Bundle. save lets the superclass write
 * first, then stores the row snapshot, the selected indexes, and the open editor's row index and
 * field name. restore reads the same four values back and calls the superclass last. All keys pass
 * through a helper built with this class's qualified name.
 */
package info.done.nios4.settaggi;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ElenchiEditorActivity$$Icepick<T extends ElenchiEditorActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.settaggi.ElenchiEditorActivity$$Icepick.", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    // A null bundle, as on first creation, returns early so the activity keeps its field
    // initializers, such as the empty selection set.
    if (state == null) {
      return;
    }
    target.rowsInstanceState = H.getParcelableArrayList(state, "rowsInstanceState");
    target.selectedRowsIndexes = (HashSet) H.getSerializable(state, "selectedRowsIndexes");
    target.editorOpenedRowIndex = H.getBoxedInt(state, "editorOpenedRowIndex");
    target.editorOpenedFieldName = H.getString(state, "editorOpenedFieldName");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelableArrayList(state, "rowsInstanceState", target.rowsInstanceState);
    H.putSerializable(state, "selectedRowsIndexes", target.selectedRowsIndexes);
    H.putBoxedInt(state, "editorOpenedRowIndex", target.editorOpenedRowIndex);
    H.putString(state, "editorOpenedFieldName", target.editorOpenedFieldName);
  }
}
