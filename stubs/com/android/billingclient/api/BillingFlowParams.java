// Stand-in for the Play billing client (not served here; see README): only what BillingAdActivity calls.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        public Builder b(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        /**
         * Always empty here, since the product details given to the builders are dropped; the
         * billing library's params keep them.
         */
        public BillingFlowParams a() {
            return new BillingFlowParams();
        }
    }

    public static class ProductDetailsParams {
        public static ProductDetailsParamsBuilder a() {
            return new ProductDetailsParamsBuilder();
        }
    }

    public static class ProductDetailsParamsBuilder {
        public ProductDetailsParamsBuilder b(ProductDetails productDetails) {
            return this;
        }

        public ProductDetailsParams a() {
            return new ProductDetailsParams();
        }
    }
}
