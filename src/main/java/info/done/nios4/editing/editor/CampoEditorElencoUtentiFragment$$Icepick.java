/*
 * Saves and restores the fragment's syncSaveCallbackUsername string through Icepick's Injector
 * helper and a Bundle, so a username still waiting for its post-sync scripts survives recreation
 * of the fragment.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CampoEditorElencoUtentiFragment$$Icepick<T extends CampoEditorElencoUtentiFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  /**
   * Keys are stored under this class-name prefix followed by the field name.
   */
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.editor.CampoEditorElencoUtentiFragment$$Icepick.", BUNDLERS);

  @SuppressWarnings({"unchecked", "UnusedAssignment"})
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means a fresh start, so nothing is read and the superclass restore is skipped.
    if (state == null) return;
    target.syncSaveCallbackUsername = H.getString(state, "syncSaveCallbackUsername");
    super.restore(target, state);
  }

  @SuppressWarnings("UnusedAssignment")
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "syncSaveCallbackUsername", target.syncSaveCallbackUsername);
  }
}
