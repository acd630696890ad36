// Stand-in for Google Mobile Ads (not served here; see README): only what BillingAdActivity calls.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void b(InterstitialAd ad) {
    }

    public void a(LoadAdError loadAdError) {
    }
}
