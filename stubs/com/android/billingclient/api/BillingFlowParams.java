// Stand-in for Play Billing's BillingFlowParams (a host service): the product to buy. No purchase is made
// here, so the buyer's account id has nowhere to go.
package com.android.billingclient.api;

public final class BillingFlowParams {
  final SkuDetails skuDetails;

  private BillingFlowParams(SkuDetails skuDetails) {
    this.skuDetails = skuDetails;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private SkuDetails skuDetails;

    public Builder setSkuDetails(SkuDetails skuDetails) {
      this.skuDetails = skuDetails;
      return this;
    }

    public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
      return this;
    }

    public BillingFlowParams build() {
      return new BillingFlowParams(skuDetails);
    }
  }
}
