// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (a host service).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
  void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
