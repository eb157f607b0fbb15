/*
 * Copies the six purchase fields of the cloud purchase activity into a Bundle on save and back out
 * on restore, then chains to the base activity's saver so that inherited state travels in the same
 * Bundle.
 */
package info.done.nios4.purchase;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// Generated code from Icepick. Do not modify!
@SuppressWarnings("unchecked")
public class PurchaseCloudActivity$$Icepick<T extends info.done.nios4.purchase.PurchaseCloudActivity> extends info.done.nios4.purchase.PurchaseCloudBaseActivity$$Icepick<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  /**
   * Every get and put goes through H, which is built with this class's name as a key prefix and
   * the shared BUNDLERS map.
   */
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.purchase.PurchaseCloudActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so the fields keep their declared defaults.
    if (state == null) {
      return;
    }
    target.purchaseSize = H.getString(state, "purchaseSize");
    target.purchaseMonths = H.getInt(state, "purchaseMonths");
    target.purchaseAmount = H.getDouble(state, "purchaseAmount");
    target.purchaseSku = H.getString(state, "purchaseSku");
    target.purchaseCompleted = H.getBoolean(state, "purchaseCompleted");
    target.purchaseOrderID = H.getString(state, "purchaseOrderID");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The base class writes its state first, and restore reads the base class's state last.
    super.save(target, state);
    H.putString(state, "purchaseSize", target.purchaseSize);
    H.putInt(state, "purchaseMonths", target.purchaseMonths);
    H.putDouble(state, "purchaseAmount", target.purchaseAmount);
    H.putString(state, "purchaseSku", target.purchaseSku);
    H.putBoolean(state, "purchaseCompleted", target.purchaseCompleted);
    H.putString(state, "purchaseOrderID", target.purchaseOrderID);
  }
}
