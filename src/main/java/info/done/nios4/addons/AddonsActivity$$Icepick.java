/*
 * Saves and restores the activity's hasCategoriesContainer flag in a Bundle, under a key prefixed
 * with this class's name, and chains to the parent injector in both directions.
 */
package info.done.nios4.addons;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Generated state holder for AddonsActivity. It saves and restores only hasCategoriesContainer.
 */
public class AddonsActivity$$Icepick<T extends AddonsActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.addons.AddonsActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle is a first start, so the field keeps its initial value.
    if (state == null) {
      return;
    }
    target.hasCategoriesContainer = H.getBoolean(state, "hasCategoriesContainer");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The parent's state is written first, then this class's own field.
    super.save(target, state);
    H.putBoolean(state, "hasCategoriesContainer", target.hasCategoriesContainer);
  }
}
