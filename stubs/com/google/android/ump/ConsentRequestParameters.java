// Stand-in for the consent SDK, User Messaging Platform (not served here; see README): only what BillingAdActivity calls.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder b(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters a() {
            return new ConsentRequestParameters();
        }
    }
}
