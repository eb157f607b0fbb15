/*
 * Carries the fragment's two saved Bundle fields into and out of an Android state Bundle under
 * fixed keys. restore does nothing on a null bundle; otherwise it assigns both fields and then
 * hands off to the parent injector. save lets the parent write first and then adds both fields,
 * which may be null.
 */
package info.done.nios4.settaggi;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ContatoriEditorFragment$$Icepick<T extends info.done.nios4.settaggi.ContatoriEditorFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.settaggi.ContatoriEditorFragment$$Icepick.", BUNDLERS);

  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    // The keys must match those used in save, or the restored fields come back null.
    target.managerInstanceState = H.getBundle(state, "managerInstanceState");
    target.viewManagerInstanceState = H.getBundle(state, "viewManagerInstanceState");
    super.restore(target, state);
  }

  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBundle(state, "managerInstanceState", target.managerInstanceState);
    H.putBundle(state, "viewManagerInstanceState", target.viewManagerInstanceState);
  }
}
