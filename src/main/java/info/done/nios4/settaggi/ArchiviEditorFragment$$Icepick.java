/*
 * Copies the fragment's two package-visible Bundle fields into and out of a saved-state Bundle
 * under fixed keys, letting the parent injector handle inherited state in the same pass.
 */
package info.done.nios4.settaggi;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ArchiviEditorFragment$$Icepick<T extends info.done.nios4.settaggi.ArchiviEditorFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.settaggi.ArchiviEditorFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // A null state means a fresh start, so both fields keep their null defaults and the parent
    // restore is skipped.
    if (state == null) {
      return;
    }
    target.managerInstanceState = H.getBundle(state, "managerInstanceState");
    target.viewManagerInstanceState = H.getBundle(state, "viewManagerInstanceState");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // The keys must match those read in restore, or the fields come back null.
    H.putBundle(state, "managerInstanceState", target.managerInstanceState);
    H.putBundle(state, "viewManagerInstanceState", target.viewManagerInstanceState);
  }

}
