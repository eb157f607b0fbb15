// Stand-in for the Play Billing client (a host service). There is no Play Store here, so the account owns
// nothing: no purchases, no purchase history, and a billing flow ends as if the user backed out of it.
// Test hook: the package-private list PURCHASES (see there).
// Answers come on the main thread, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
  public @interface BillingResponseCode {
    int OK = 0;
    int USER_CANCELED = 1;
    int ITEM_ALREADY_OWNED = 7;
    int ITEM_NOT_OWNED = 8;
  }

  public @interface SkuType {
    String INAPP = "inapp";
  }

  /**
   * The purchases the Play account holds: the queries list them, and a billing flow for one of their products
   * ends with it bought. Always empty in the program: only test code in this package adds to it.
   */
  static final List<Purchase> PURCHASES = new ArrayList<>();

  private final PurchasesUpdatedListener listener;
  private final Handler handler = new Handler(Looper.getMainLooper());

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    public Builder enablePendingPurchases() {
      return this;
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public BillingClient build() {
      return new BillingClient(listener);
    }
  }

  private static BillingResult result(int code, String message) {
    return new BillingResult(code, message);
  }

  private static Purchase owned(String sku, String token) {
    for (Purchase p : PURCHASES) {
      if (p.getSkus().contains(sku) || p.getPurchaseToken().equals(token)) return p;
    }
    return null;
  }

  public void startConnection(BillingClientStateListener stateListener) {
    handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
  }

  public void endConnection() {
    handler.removeCallbacksAndMessages(null);
  }

  /** The store has no catalogue: each requested id is offered as it is, so the purchase screen can open. */
  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
    List<SkuDetails> details = new ArrayList<>();
    for (String sku : params.skus) details.add(new SkuDetails(sku));
    handler.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
  }

  /** Nobody can pay here: the flow ends as cancelled by the user, unless the account holds the product. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    final Purchase purchase = owned(params.skuDetails.sku, null);
    handler.post(() -> listener.onPurchasesUpdated(purchase != null
        ? result(BillingResponseCode.OK, "")
        : result(BillingResponseCode.USER_CANCELED, "No Play Store on this device: nothing was bought"),
        purchase != null ? Collections.singletonList(purchase) : null));
    return result(BillingResponseCode.OK, "");
  }

  public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
    final List<Purchase> purchases = new ArrayList<>(PURCHASES);
    handler.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
  }

  public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
    final List<PurchaseHistoryRecord> records = new ArrayList<>();
    for (Purchase p : PURCHASES) records.add(new PurchaseHistoryRecord(p));
    handler.post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
    final Purchase p = owned(null, params.purchaseToken);
    if (p != null) p.acknowledged = true;
    handler.post(() -> ackListener.onAcknowledgePurchaseResponse(p != null ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")));
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
    final boolean consumed = PURCHASES.remove(owned(null, params.purchaseToken));
    handler.post(() -> consumeListener.onConsumeResponse(consumed ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken));
  }
}
