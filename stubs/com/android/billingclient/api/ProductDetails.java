// Stand-in for the Play billing client (not served here; see README): only what BillingAdActivity calls.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String b() {
        return productId;
    }

    public OfferDetails a() {
        return new OfferDetails();
    }

    public class OfferDetails {
        public String a() {
            return "offer:" + productId;
        }
    }
}
