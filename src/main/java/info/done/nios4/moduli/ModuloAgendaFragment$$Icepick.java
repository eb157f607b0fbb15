/*
 * Saves and restores the agenda fragment's selected date in a Bundle through a helper keyed with
 * this class's name. The parent helper handles HomeFragment's state, so the agenda date and the
 * parent state are saved and restored together.
 */
package info.done.nios4.moduli;

import android.os.Bundle;

import androidx.annotation.Nullable;

import icepick.Bundler;
import icepick.Injector;

import info.done.nios4.home.HomeFragment$$Icepick;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ModuloAgendaFragment$$Icepick<T extends ModuloAgendaFragment> extends HomeFragment$$Icepick<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.moduli.ModuloAgendaFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, @Nullable Bundle state) {
    // A null bundle means there is nothing to restore, so selected keeps its current value and the
    // parent's restore is skipped as well.
    if (state == null) return;
    target.selected = (Date) H.getSerializable(state, "selected");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "selected", target.selected);
  }
}
