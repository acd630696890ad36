// Stand-in for Google Mobile Ads (not served here; see README): only what BillingAdActivity calls.
// Initialising completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void a(Context context, OnInitializationCompleteListener listener) {
        listener.a(new InitializationStatus());
    }
}
