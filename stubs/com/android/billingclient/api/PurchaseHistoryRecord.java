// Stand-in for Play Billing's PurchaseHistoryRecord (a host service): the latest purchase of a product.
package com.android.billingclient.api;

import java.util.List;

public final class PurchaseHistoryRecord {
  private final Purchase purchase;

  PurchaseHistoryRecord(Purchase purchase) {
    this.purchase = purchase;
  }

  public List<String> getSkus() {
    return purchase.getSkus();
  }

  public String getPurchaseToken() {
    return purchase.getPurchaseToken();
  }
}
