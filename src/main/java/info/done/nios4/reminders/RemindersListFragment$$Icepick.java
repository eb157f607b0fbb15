/*
 * Copies the fragment's filter field into a Bundle and back, under a key built from this class's
 * name prefix and "filter".
 */
package info.done.nios4.reminders;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Generated state holder for RemindersListFragment. It saves and restores only filter.
 */
public class RemindersListFragment$$Icepick<T extends RemindersListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.reminders.RemindersListFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state means there is nothing to restore, and filter keeps its current value.
    if (state == null) {
      return;
    }
    // The filter goes through the Bundle as a Serializable and is cast back to
    // RemindersAdapter.Filter.
    target.filter = (RemindersAdapter.Filter) H.getSerializable(state, "filter");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "filter", target.filter);
  }
}
