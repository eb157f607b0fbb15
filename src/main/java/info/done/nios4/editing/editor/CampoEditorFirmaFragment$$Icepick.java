/*
 * Copies the signature editor's three @State fields into a Bundle and back under fixed string
 * keys, so the file id, file name and drawing-allowed flag survive recreation of the fragment.
 * Save and restore must use the same keys. The superclass step runs after restore has read its
 * fields and before save writes them.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CampoEditorFirmaFragment$$Icepick<T extends CampoEditorFirmaFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.editor.CampoEditorFirmaFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means the fragment is being created for the first time, so the target keeps
    // its field initialisers.
    if (state == null) {
      return;
    }
    target.valueGGUID = H.getString(state, "valueGGUID");
    target.valueNome = H.getString(state, "valueNome");
    target.firmaEditable = H.getBoolean(state, "firmaEditable");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "valueGGUID", target.valueGGUID);
    H.putString(state, "valueNome", target.valueNome);
    H.putBoolean(state, "firmaEditable", target.firmaEditable);
  }
}
