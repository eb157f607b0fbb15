/*
 * Saves and restores the fragment's targetDate and usersFilter fields in a Bundle. Keys are
 * namespaced by the Injector.Helper prefix. Parent state is written before these two fields and
 * restored after them.
 */
package info.done.nios4.moduli;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import info.done.nios4.home.HomeFragment$$Icepick;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ModuloAgendaMultiFragment$$Icepick<T extends ModuloAgendaMultiFragment> extends HomeFragment$$Icepick<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.moduli.ModuloAgendaMultiFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle bundle) {
    // A null bundle means a fresh start, so the fields keep their initial values and the parent
    // restore is skipped too.
    if (bundle == null) {
      return;
    }
    target.targetDate = (Date) H.getSerializable(bundle, "targetDate");
    target.usersFilter = H.getIntegerArrayList(bundle, "usersFilter");
    super.restore(target, bundle);
  }

  @Override public void save(T target, Bundle bundle) {
    super.save(target, bundle);
    H.putSerializable(bundle, "targetDate", target.targetDate);
    H.putIntegerArrayList(bundle, "usersFilter", target.usersFilter);
  }
}
