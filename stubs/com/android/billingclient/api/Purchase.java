// Stand-in for Play Billing's Purchase (a host service): a product the Play account bought. Made only by
// code in this package (the store here sells nothing; see BillingClient.PURCHASES).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
  public @interface PurchaseState {
    int PURCHASED = 1;
    int PENDING = 2;
  }

  private final String sku, orderId, purchaseToken, packageName, signature;
  private final int purchaseState;
  private final long purchaseTime;
  boolean acknowledged;

  Purchase(String sku, int purchaseState, String orderId, String purchaseToken, String packageName, long purchaseTime, String signature) {
    this.sku = sku;
    this.purchaseState = purchaseState;
    this.orderId = orderId;
    this.purchaseToken = purchaseToken;
    this.packageName = packageName;
    this.purchaseTime = purchaseTime;
    this.signature = signature;
  }

  public List<String> getSkus() {
    return Collections.singletonList(sku);
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public String getPackageName() {
    return packageName;
  }

  public long getPurchaseTime() {
    return purchaseTime;
  }

  public String getSignature() {
    return signature;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }
}
