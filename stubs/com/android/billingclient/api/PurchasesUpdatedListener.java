// Stand-in for the Play Billing Library's PurchasesUpdatedListener (billing service, not served
// here): hears the outcome of a billing flow.
package com.android.billingclient.api;

import android.support.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases);
}
