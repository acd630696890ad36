// Stand-in for the consent SDK, User Messaging Platform (not served here; see README): only what BillingAdActivity calls.
// The consent form callback reports no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void a(FormError formError);
    }

    public static ConsentInformation a(Context context) {
        return new ConsentInformation();
    }

    public static void b(Activity activity, OnConsentFormDismissedListener listener) {
        listener.a(null);
    }
}
