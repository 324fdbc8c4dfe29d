package model;

/**
 * Stand-in type (Play billing, not served): a failed product query.
 */
public class ProductException extends Exception {
    public ProductException(String message) {
        super(message);
    }
}
