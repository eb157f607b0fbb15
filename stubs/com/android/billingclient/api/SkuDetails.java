// Stand-in for Play Billing's SkuDetails (a host service): a product offered by the store, known by its id.
package com.android.billingclient.api;

public final class SkuDetails {
  final String sku;

  SkuDetails(String sku) {
    this.sku = sku;
  }
}
