// Stand-in for the consent SDK, User Messaging Platform (not served here; see README): only what BillingAdActivity calls.
// The consent update succeeds at once, and ads may be requested.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void a();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void a(FormError formError);
    }

    public boolean a() {
        return true;
    }

    public void b(Activity activity, ConsentRequestParameters params,
                  OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.a();
    }
}
