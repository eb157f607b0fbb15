/*
 * Generated Icepick helper that copies four of the activity's fields (gguid, isNew,
 * editorOpenedFieldName, editedValues) into a Bundle and back. The helper H prefixes each key, so
 * save and restore must use identical key names.
 */
package info.done.nios4.reminders;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ReminderEditorActivity$$Icepick<T extends ReminderEditorActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.reminders.ReminderEditorActivity$$Icepick.", BUNDLERS);

  /**
   * A null bundle means a fresh start, so the field initialisers and values read from the intent
   * are kept; otherwise the saved values overwrite them before the superclass restores its own
   * state.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.gguid = H.getString(state, "gguid");
    target.isNew = H.getBoolean(state, "isNew");
    target.editorOpenedFieldName = H.getString(state, "editorOpenedFieldName");
    target.editedValues = (HashMap) H.getSerializable(state, "editedValues");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "gguid", target.gguid );
    H.putBoolean(state, "isNew", target.isNew );
    H.putString(state, "editorOpenedFieldName", target.editorOpenedFieldName );
    H.putSerializable(state, "editedValues", target.editedValues );
  }
}
