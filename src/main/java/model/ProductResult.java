/*
 * Holds the list of purchased SKUs exactly as it is passed in, with no copy and no null check.
 */
package model;

import java.util.List;

/**
 * A purchase update: the SKUs the store reports as held.
 */
public class ProductResult {

    private final List<String> purchases;

    public ProductResult(List<String> purchases) {
        this.purchases = purchases;
    }

    public List<String> getPurchases() {
        return purchases;
    }
}
