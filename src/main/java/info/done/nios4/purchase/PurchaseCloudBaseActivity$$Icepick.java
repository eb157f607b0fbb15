/*
 * Saves and restores the four @State string fields of PurchaseCloudBaseActivity in a Bundle. The
 * shared helper stores each field under a key built from this class's name. save calls the parent
 * injector first and then writes the fields; restore reads the fields first and then calls the
 * parent.
 */
package info.done.nios4.purchase;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class PurchaseCloudBaseActivity$$Icepick<T extends PurchaseCloudBaseActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.purchase.PurchaseCloudBaseActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is nothing to restore, so the fields keep their null defaults.
    if (state == null) return;
    target.purchaseDatabaseLabel = H.getString(state, "purchaseDatabaseLabel");
    target.purchaseSeed = H.getString(state, "purchaseSeed");
    target.suspendedMasterWSRequestAction = H.getString(state, "suspendedMasterWSRequestAction");
    target.suspendedMasterWSRequestBody = H.getString(state, "suspendedMasterWSRequestBody");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "purchaseDatabaseLabel", target.purchaseDatabaseLabel);
    H.putString(state, "purchaseSeed", target.purchaseSeed);
    H.putString(state, "suspendedMasterWSRequestAction", target.suspendedMasterWSRequestAction);
    H.putString(state, "suspendedMasterWSRequestBody", target.suspendedMasterWSRequestBody);
  }
}
