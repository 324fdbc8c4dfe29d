// Stand-in for the User Messaging Platform consent information (not served here). An update
// answers with the status the request's debug settings ask for: geography EEA gives REQUIRED,
// anything else NOT_REQUIRED.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    /** The answer arrives on the main looper, as the SDK gives it. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        ConsentDebugSettings debug = params.consentDebugSettings;
        // No server is asked, unlike the library; only the debug geography decides, so onFailure
        // is never called and no OBTAINED status exists.
        final int status = debug != null && debug.debugGeography == ConsentDebugSettings.DEBUG_GEOGRAPHY_EEA
                ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        new Handler(Looper.getMainLooper()).post(() -> {
            consentStatus = status;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }
}
