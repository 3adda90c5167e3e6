// Stand-in for Google Analytics v2, which no registry serves: an e-commerce transaction hit.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
    private final Builder fields;
    private final List<Item> items = new ArrayList<Item>();

    private Transaction(Builder fields) {
        this.fields = fields;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    @Override
    public String toString() {
        return "{id=" + fields.transactionId + ", affiliation=" + fields.affiliation + ", total=" + fields.totalCostInMicros
                + ", tax=" + fields.totalTaxInMicros + ", shipping=" + fields.shippingCostInMicros
                + ", currency=" + fields.currencyCode + ", items=" + items + "}";
    }

    public static class Builder {
        private final String transactionId;
        private final long totalCostInMicros;
        private String affiliation;
        private long totalTaxInMicros;
        private long shippingCostInMicros;
        private String currencyCode;

        public Builder(String transactionId, long totalCostInMicros) {
            this.transactionId = transactionId;
            this.totalCostInMicros = totalCostInMicros;
        }

        public Builder setAffiliation(String affiliation) {
            this.affiliation = affiliation;
            return this;
        }

        public Builder setTotalTaxInMicros(long totalTaxInMicros) {
            this.totalTaxInMicros = totalTaxInMicros;
            return this;
        }

        public Builder setShippingCostInMicros(long shippingCostInMicros) {
            this.shippingCostInMicros = shippingCostInMicros;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }

    public static class Item {
        private final Builder fields;

        private Item(Builder fields) {
            this.fields = fields;
        }

        @Override
        public String toString() {
            return "{sku=" + fields.sku + ", name=" + fields.name + ", price=" + fields.priceInMicros
                    + ", quantity=" + fields.quantity + ", category=" + fields.productCategory + "}";
        }

        public static class Builder {
            private final String sku;
            private final String name;
            private final long priceInMicros;
            private final long quantity;
            private String productCategory;

            public Builder(String sku, String name, long priceInMicros, long quantity) {
                this.sku = sku;
                this.name = name;
                this.priceInMicros = priceInMicros;
                this.quantity = quantity;
            }

            public Builder setProductCategory(String productCategory) {
                this.productCategory = productCategory;
                return this;
            }

            public Item build() {
                return new Item(this);
            }
        }
    }
}
