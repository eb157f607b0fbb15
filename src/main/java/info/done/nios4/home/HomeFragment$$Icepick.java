/*
 * Icepick helper that writes HomeFragment's videoInAppLaunched flag into the saved-state bundle
 * and reads it back. Subclass helpers call super, so each level handles its own fields. Keys go
 * through H, built with this class's prefix and the shared bundler map.
 */
package info.done.nios4.home;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves and restores the @State fields of HomeFragment; the module fragments' helpers extend it.
 */
public class HomeFragment$$Icepick<T extends HomeFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.home.HomeFragment$$Icepick.", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    // A fresh fragment has no saved state, so the field keeps its default of false.
    if (state == null) {
      return;
    }
    // This class's field is restored before the superclass part, while save runs the superclass
    // part first.
    target.videoInAppLaunched = H.getBoolean(state, "videoInAppLaunched");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "videoInAppLaunched", target.videoInAppLaunched);
  }
}
