/*
 * Saves and restores the editor fragment's three @State fields in an Android Bundle under fixed
 * string keys, through the Icepick helper. save writes the superclass state first and then the
 * fields. restore returns at once on a null bundle; otherwise it reads the fields back before
 * letting the superclass restore its own.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CampoEditorImmagineFragment$$Icepick<T extends info.done.nios4.editing.editor.CampoEditorImmagineFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.editor.CampoEditorImmagineFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.valueGGUID = H.getString(state, "valueGGUID");
    target.valueNome = H.getString(state, "valueNome");
    // The set was written with putSerializable, so it is read back as a Serializable and cast to
    // HashSet.
    target.temporaryFilesGGUIDs = (HashSet<String>) H.getSerializable(state, "temporaryFilesGGUIDs");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "valueGGUID", target.valueGGUID);
    H.putString(state, "valueNome", target.valueNome);
    H.putSerializable(state, "temporaryFilesGGUIDs", target.temporaryFilesGGUIDs);
  }
}
