/*
 * Copies the six @State fields of UtentiEditorFragment into a Bundle and back, each under its own
 * key, using a helper built from a class-name prefix and an empty bundler map. save writes the
 * parent's state first and then these fields. restore does nothing on a null bundle; otherwise it
 * reads these fields and then the parent's.
 */
package info.done.nios4.settaggi;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

public class UtentiEditorFragment$$Icepick<T extends UtentiEditorFragment> extends Injector.Object<T> {
  private static final java.util.Map<String, Bundler<?>> BUNDLERS = new java.util.HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.settaggi.UtentiEditorFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.rowsRemovedGGUID = H.getStringArrayList(state, "rowsRemovedGGUID");
    target.rowsInstanceState = H.getParcelableArrayList(state, "rowsInstanceState");
    target.selectedRowIndex = H.getInt(state, "selectedRowIndex");
    target.editorOpenedRowIndex = H.getBoxedInt(state, "editorOpenedRowIndex");
    target.editorOpenedFieldName = H.getString(state, "editorOpenedFieldName");
    // The usernames list is stored as a Serializable, so restore casts it back to the raw
    // ArrayList type.
    target.syncSaveCallbackUsernames = (java.util.ArrayList) H.getSerializable(state, "syncSaveCallbackUsernames");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putStringArrayList(state, "rowsRemovedGGUID", target.rowsRemovedGGUID);
    H.putParcelableArrayList(state, "rowsInstanceState", target.rowsInstanceState);
    H.putInt(state, "selectedRowIndex", target.selectedRowIndex);
    H.putBoxedInt(state, "editorOpenedRowIndex", target.editorOpenedRowIndex);
    H.putString(state, "editorOpenedFieldName", target.editorOpenedFieldName);
    H.putSerializable(state, "syncSaveCallbackUsernames", target.syncSaveCallbackUsernames);
  }
}
