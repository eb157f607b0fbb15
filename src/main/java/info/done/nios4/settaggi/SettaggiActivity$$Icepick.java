/*
 * Copies the activity's currentTabIndex into a Bundle as an int and back, so the selected tab
 * outlives recreation of the activity.
 */
package info.done.nios4.settaggi;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Generated state holder for SettaggiActivity. It saves and restores only currentTabIndex.
 */
public class SettaggiActivity$$Icepick<T extends SettaggiActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.settaggi.SettaggiActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved state, currentTabIndex keeps its initial value.
    if (state == null) {
      return;
    }
    target.currentTabIndex = H.getInt(state, "currentTabIndex");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The superclass state is saved first, then this class's field.
    super.save(target, state);
    H.putInt(state, "currentTabIndex", target.currentTabIndex);
  }
}
