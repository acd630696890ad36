// Stand-in for Google Mobile Ads (not served here; see README): only what BillingAdActivity calls.
// A load answers an ad at once; showing it calls the content callback's dismissed method.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void b(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        loadCallback.b(new InterstitialAd());
    }

    public void c(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        if (callback != null) {
            callback.e();
        }
    }
}
