/*
 * Callbacks from an ad adapter to its container about errors, completion, clicks and leaving the
 * app.
 */
package manager;

import ads.AdsError;

/**
 * What an ad adapter tells its container. onFinished follows every error: the container then
 * tries its next network.
 */
public interface AdListener {

    void onError(AdsError error);

    void onFinished();

    void onClick();

    void onLeftApplication();
}
