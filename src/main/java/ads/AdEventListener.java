/*
 * Callback that receives an ad whose network type it can query.
 */
package ads;

public interface AdEventListener {
    void onEvent(AdTyped ad);
}
