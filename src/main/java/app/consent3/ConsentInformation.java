package app.consent3;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

/**
 * Manages the consent information of the current user.
 */
public interface ConsentInformation {

    /**
     * Callback without arguments, passed as the success listener of a consent info update.
     */
    interface ConsentFormDismissedListener {

        /**
         * Takes no arguments, so the success path carries no data; read the outcome through
         * getConsentStatus() afterwards.
         */
        void onConsentFormDismissed();
    }

    /**
     * Callback that receives a {@link FormError}, passed as the failure listener of a consent info update.
     */
    interface ConsentInfoUpdateListener {

        /**
         * @param formError the error of the consent info update
         */
        void onConsentInfoUpdated(@RecentlyNonNull FormError formError);
    }

    /**
     * Requests an update of the consent information for the current user.
     *
     * @param activity activity context.
     * @param consentRequestParams parameters for the consent request.
     * @param onSuccessListener callback to invoke on success.
     * @param onFailureListener callback to invoke on failure.
     */
    void requestConsentInfoUpdate(
            @RecentlyNonNull Activity activity,
            @RecentlyNonNull ConsentParams consentRequestParams,
            @RecentlyNonNull ConsentFormDismissedListener onSuccessListener,
            @RecentlyNonNull ConsentInfoUpdateListener onFailureListener);

    /**
     * Returns the current consent status of the current user.
     */
    int getConsentStatus();

    /**
     * Declared with no parameters and no return value; its effect on getConsentStatus() is up to
     * the implementation.
     */
    void reset();
}
