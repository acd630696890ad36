// Stand-in for the Play billing client (not served here; see README): only what BillingAdActivity calls.
// The connection comes up OK, product details answer each product asked, the store holds no
// purchase unless a test's own call holds one, and the purchase flow answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    private static Purchase heldPurchase = null;

    /** Only a test calls this: the purchase the store holds (null: none). */
    public static void holdPurchaseForTest(Purchase purchase) {
        heldPurchase = purchase;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder d(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder b() {
            return this;
        }

        public BillingClient a() {
            return new BillingClient();
        }
    }

    public void f(BillingClientStateListener listener) {
        listener.a(new BillingResult(BillingResponseCode.OK));
    }

    public void d(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        listener.a(new BillingResult(BillingResponseCode.OK), details);
    }

    public void e(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (heldPurchase != null) {
            purchases.add(heldPurchase);
        }
        listener.a(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void a(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (heldPurchase != null && heldPurchase.d().equals(params.purchaseToken)) {
            heldPurchase.acknowledged = true;
        }
        listener.a(new BillingResult(BillingResponseCode.OK));
    }

    public BillingResult b(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }
}
