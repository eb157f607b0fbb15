/*
 * Saves and restores the map fragment's mapFitInitial flag in a Bundle and chains to the parent's
 * helper so inherited state travels too. A null Bundle leaves the fragment untouched, so a new
 * fragment keeps its default.
 */
package info.done.nios4.moduli;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import info.done.nios4.home.HomeFragment$$Icepick;

import java.util.HashMap;
import java.util.Map;

public class ModuloMappaFragment$$Icepick<T extends ModuloMappaFragment> extends HomeFragment$$Icepick<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.moduli.ModuloMappaFragment$$Icepick.", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mapFitInitial = H.getBoolean(state, "mapFitInitial");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "mapFitInitial", target.mapFitInitial);
  }
}
