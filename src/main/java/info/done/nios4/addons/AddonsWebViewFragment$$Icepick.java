/*
 * Saves and restores AddonsWebViewFragment's search and category fields in a state bundle, under
 * keys prefixed with this class's name. With no saved state, restore returns without touching the
 * fields, so values already read from the arguments stay. The super calls pass the same bundle on
 * for any state handled above this class.
 */
package info.done.nios4.addons;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class AddonsWebViewFragment$$Icepick<T extends AddonsWebViewFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.addons.AddonsWebViewFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.search = H.getString(state, "search");
    target.category = H.getString(state, "category");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "search", target.search);
    H.putString(state, "category", target.category);
  }
}
