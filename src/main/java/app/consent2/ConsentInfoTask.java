/*
 * Asks Google's User Messaging Platform for consent status and reports it as a ConsentManager
 * status, through setResult and finish on success or fail on error. execute builds the request
 * parameters and adds debug settings only when the manager's debug geography is non-zero. It then
 * resets stored consent information and requests an update. The success listener maps UNKNOWN to
 * UNKNOWN, REQUIRED to UNKNOWN_EEA, and every other status to PERSONALIZED.
 */
package app.consent2;

import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.privacy.ConsentManager;
import app.privacy.ConsentManager.ConsentStatus;

public class ConsentInfoTask extends ConsentTask {

    private Boolean cachedResult = null;

    public ConsentInfoTask(ConsentManager manager) {
        super(manager);
    }

    @Override
    public boolean isReady() {

        // Computed once and cached; as written, the first call stores true.
        if (null == cachedResult) {
            try {
                cachedResult = true;
            } catch (Throwable e) {
                cachedResult = false;
            }
        }
        return cachedResult;
    }

    @Override
    protected void execute() {
        // The context comes from the app.consent ConsentManager singleton, not from the
        // app.privacy manager passed to the constructor.
        Context context = app.consent.ConsentManager.getInstance().getContext();

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        int geo = consentManager.getDebugGeography();

        // With geography 0, no debug settings are attached and the request behaves as a normal
        // one.
        if (geo != 0) {
            String deviceId = consentManager.getTestDeviceId();
            ConsentDebugSettings.Builder configBuilder = new ConsentDebugSettings.Builder(context).setDebugGeography(geo)
                    .addTestDeviceHashedId(deviceId);
            builder.setConsentDebugSettings(configBuilder.build());
        }

        ConsentRequestParameters params = builder.build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // Reset runs before the request so that the status read in the success callback reflects
        // this update rather than earlier stored state.
        consentInformation.reset();

        consentInformation.requestConsentInfoUpdate(
                null,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
                        int consentStatus = consentInformation.getConsentStatus();
                        // Example: REQUIRED becomes UNKNOWN_EEA, and NOT_REQUIRED or OBTAINED fall
                        // through to PERSONALIZED.
                        ConsentStatus status = consentStatus == ConsentInformation.ConsentStatus.UNKNOWN ? ConsentStatus.UNKNOWN :
                                consentStatus == ConsentInformation.ConsentStatus.REQUIRED ? ConsentStatus.UNKNOWN_EEA : ConsentStatus.PERSONALIZED;

                        setResult(status);
                        finish();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                        // A null error still produces a failure, with a fixed message instead of a
                        // code.
                        String err = error != null ? "code:" + error.getErrorCode() + " " + error.getMessage() :
                                "Unknown error in ConsentInformation.onConsentInfoUpdateFailure()";
                        fail(new RuntimeException(err));
                    }
                });
    }

    @Override
    public String getName() {
        return "PBTask";
    }
}
