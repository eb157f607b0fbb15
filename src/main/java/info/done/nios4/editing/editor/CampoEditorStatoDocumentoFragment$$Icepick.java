/*
 * Keeps the document-state editor's raw selected value as a string in a Bundle. save writes it
 * after the parent's state. restore returns at once on a null Bundle; otherwise it reads the value
 * back and then hands over to the parent.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CampoEditorStatoDocumentoFragment$$Icepick<T extends CampoEditorStatoDocumentoFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.editor.CampoEditorStatoDocumentoFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.value = H.getString(state, "value");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "value", target.value);
  }
}
