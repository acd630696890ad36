// Stand-in for Google Mobile Ads (not served here; see README): only what BillingAdActivity calls.
// A plain empty view: it keeps its size and unit id and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a() {
    }

    public void b(AdRequest request) {
    }

    public void c() {
    }

    public void d() {
    }
}
