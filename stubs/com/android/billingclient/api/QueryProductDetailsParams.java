// Stand-in for the Play billing client (not served here; see README): only what BillingAdActivity calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Keeps only product IDs for the details query: c drops the product type, which the Play billing
 * library stores.
 */
public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> products;

        public Builder b(List<Product> products) {
            this.products = products;
            return this;
        }

        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static class Product {
        String productId;

        public static ProductBuilder a() {
            return new ProductBuilder();
        }
    }

    public static class ProductBuilder {
        private final Product product = new Product();

        public ProductBuilder b(String productId) {
            product.productId = productId;
            return this;
        }

        public ProductBuilder c(String productType) {
            return this;
        }

        public Product a() {
            return product;
        }
    }
}
