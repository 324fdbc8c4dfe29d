/*
 * Exposes which ad network an ad object belongs to.
 */
package ads;

public interface AdTyped {
    AdNetwork getAdType();
}
