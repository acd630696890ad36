// Stand-in for the Play billing client (not served here; see README): only what BillingAdActivity calls.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Ignores the type; the real builder keeps it.
         */
        public Builder b(String productType) {
            return this;
        }

        public QueryPurchasesParams a() {
            return new QueryPurchasesParams();
        }
    }
}
