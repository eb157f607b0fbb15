/*
 * Saves and restores two HomeActivity fields, the picked package Uri and the set of handled push
 * ids, to and from a Bundle through a helper built with this class's name and the shared bundler
 * map.
 */
package info.done.nios4.home;

import android.net.Uri;
import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class HomeActivity$$Icepick<T extends HomeActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.home.HomeActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so both fields keep their initial values.
    if (state == null) return;
    target.packageFileBrowsed = (Uri) H.getParcelable(state, "packageFileBrowsed");
    target.notifichePushElaborate = (HashSet) H.getSerializable(state, "notifichePushElaborate");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "packageFileBrowsed", target.packageFileBrowsed);
    H.putSerializable(state, "notifichePushElaborate", target.notifichePushElaborate);
  }
}
