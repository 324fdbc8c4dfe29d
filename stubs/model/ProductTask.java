package model;

import android.content.Context;

import app.model.Catalog;
import app.model.SizedBase;

/**
 * Stand-in for the store's product-details query (Play billing, not served). The store can't be
 * reached here, so it finds no product: it reports an empty result and completes.
 */
public final class ProductTask {

    private final ProductTaskListener listener;

    private ProductTask(Builder builder) {
        listener = builder.listener;
    }

    public static Builder builder(Context context, Catalog catalog) {
        return new Builder();
    }

    /**
     * True when the query started; its outcome goes to the listener.
     */
    public boolean start(boolean force) {
        listener.onResult(new SizedBase(0));
        listener.onComplete();
        return true;
    }

    public static final class Builder {
        private ProductTaskListener listener;

        /**
         * With no product found, there is nothing to filter.
         */
        public Builder setFilter(ProductFilter filter) {
            return this;
        }

        public Builder setListener(ProductTaskListener listener) {
            this.listener = listener;
            return this;
        }

        public ProductTask build() {
            return new ProductTask(this);
        }
    }
}
