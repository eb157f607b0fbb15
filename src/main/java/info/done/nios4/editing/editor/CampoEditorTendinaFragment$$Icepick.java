/*
 * Saves the dropdown editor's selected value field into a Bundle under the key "value" and reads
 * it back on restore. A null Bundle returns before anything is read. The parent injector runs
 * after the field is set on restore and before it is written on save.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CampoEditorTendinaFragment$$Icepick<T extends info.done.nios4.editing.editor.CampoEditorTendinaFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.editor.CampoEditorTendinaFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.value = H.getString(state, "value");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "value", target.value);
  }
}
