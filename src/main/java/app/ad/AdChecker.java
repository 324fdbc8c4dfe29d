/*
 * Two checks that implementations answer: one global, one per AdNetwork.
 */
package app.ad;

import ads.AdNetwork;

/**
 * Decides whether ads may be shown at all, and through which networks.
 */
public interface AdChecker {
    boolean isRestricted();

    boolean isNetworkEnabled(AdNetwork network);
}
