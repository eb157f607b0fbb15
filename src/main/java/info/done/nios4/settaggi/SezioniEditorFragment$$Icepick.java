/*
 * Saves and restores the two Bundle fields of SezioniEditorFragment, the grid manager snapshot and
 * the view manager snapshot, in an Android state Bundle. Each value is stored under its field
 * name, and the superclass handles any state of parent types.
 */
package info.done.nios4.settaggi;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SezioniEditorFragment$$Icepick<T extends SezioniEditorFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.settaggi.SezioniEditorFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is nothing to restore, so both fields keep their null defaults.
    if (state == null) {
      return;
    }
    target.managerInstanceState = H.getBundle(state, "managerInstanceState");
    target.viewManagerInstanceState = H.getBundle(state, "viewManagerInstanceState");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The superclass writes its state first, and restore() reads it back after these keys.
    super.save(target, state);
    H.putBundle(state, "managerInstanceState", target.managerInstanceState);
    H.putBundle(state, "viewManagerInstanceState", target.viewManagerInstanceState);
  }
}
