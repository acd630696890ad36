// Stand-in for Google Mobile Ads (not served here; see README): only what BillingAdActivity calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void b() {
    }

    public void c(AdError adError) {
    }

    public void e() {
    }
}
