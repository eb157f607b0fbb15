/*
 * Saves and restores the two current-module fields of a SidebarFragment in a Bundle, so the
 * selected module and the database it belongs to survive fragment recreation. SidebarFragment
 * reaches these methods through Icepick in onCreate and onSaveInstanceState.
 */
package info.done.nios4.home.sidebar;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SidebarFragment$$Icepick<T extends SidebarFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.home.sidebar.SidebarFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state means a fresh start, so both fields keep their null defaults.
    if (state == null) {
      return;
    }
    target.moduloCorrenteDbName = H.getString(state, "moduloCorrenteDbName");
    target.moduloCorrenteGGUID = H.getString(state, "moduloCorrenteGGUID");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "moduloCorrenteDbName", target.moduloCorrenteDbName);
    H.putString(state, "moduloCorrenteGGUID", target.moduloCorrenteGGUID);
  }
}
