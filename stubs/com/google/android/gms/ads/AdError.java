// Stand-in for Google Mobile Ads (not served here; see README): only what BillingAdActivity calls.
package com.google.android.gms.ads;

public class AdError {
}
