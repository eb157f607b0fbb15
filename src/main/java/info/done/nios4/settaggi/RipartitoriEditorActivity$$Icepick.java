/*
 * Copies the four saved-state fields of the ripartitori editor activity into and out of a Bundle
 * under fixed keys, through a helper whose key prefix is this class's name. save lets the parent
 * write its values first and then adds the four fields. restore does nothing on a null Bundle;
 * otherwise it reads the four fields and then hands off to the parent.
 */
package info.done.nios4.settaggi;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@SuppressWarnings({ "unchecked", "rawtypes" }) public class RipartitoriEditorActivity$$Icepick<T extends RipartitoriEditorActivity> extends Injector.Object<T> {
  // Nothing in this class adds to this map, so the helper has no custom bundlers for these fields.
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.settaggi.RipartitoriEditorActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.rowsInstanceState = H.getParcelableArrayList(state, "rowsInstanceState");
    target.selectedRowsIndexes = (HashSet) H.getSerializable(state, "selectedRowsIndexes");
    target.editorOpenedRowIndex = H.getBoxedInt(state, "editorOpenedRowIndex");
    target.editorOpenedFieldName = H.getString(state, "editorOpenedFieldName");

    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelableArrayList(state, "rowsInstanceState", target.rowsInstanceState);
    H.putSerializable(state, "selectedRowsIndexes", target.selectedRowsIndexes);
    H.putBoxedInt(state, "editorOpenedRowIndex", target.editorOpenedRowIndex);
    H.putString(state, "editorOpenedFieldName", target.editorOpenedFieldName);

  }
}
