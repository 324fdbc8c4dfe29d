package model;

/**
 * Stand-in type (Play billing, not served): which SKUs a product query looks up.
 */
public interface ProductFilter {
    boolean accept(String sku);
}
