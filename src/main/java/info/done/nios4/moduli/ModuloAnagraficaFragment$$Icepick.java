/*
 * Saves and restores the fragment's scrolledToToday flag in a Bundle. It calls the parent
 * HomeFragment helper so that inherited state is kept as well. Each key gets this class's
 * qualified-name prefix through the helper, and restore returns at once when the bundle is null.
 */
package info.done.nios4.moduli;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import info.done.nios4.home.HomeFragment$$Icepick;

import java.util.HashMap;
import java.util.Map;

/** {@hide} */
@SuppressWarnings({ "unchecked", "all" })
public class ModuloAnagraficaFragment$$Icepick<T extends ModuloAnagraficaFragment> extends HomeFragment$$Icepick<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.moduli.ModuloAnagraficaFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;

    target.scrolledToToday = H.getBoolean(state, "scrolledToToday");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "scrolledToToday", target.scrolledToToday);
  }
}
