// Stand-in for Google Mobile Ads (not served here; see README): only what BillingAdActivity calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void a(InitializationStatus initializationStatus);
}
