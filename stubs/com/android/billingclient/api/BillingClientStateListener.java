// Stand-in for the Play billing client (not served here; see README): only what BillingAdActivity calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void a(BillingResult billingResult);
    void b();
}
