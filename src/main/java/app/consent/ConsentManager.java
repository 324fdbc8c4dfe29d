/*
 * Holds one process-wide set of consent settings and decides whether the policy flow must run by
 * comparing the stored version with the provider's current version. init stores the context, then
 * either loads the settings or asks the provider to process them, copying any returned values,
 * saving and notifying before loading. The policy screen opens with request code 331. handleResult
 * closes the caller when that screen is canceled, and onFormResult passes the settings to a
 * listener when it returns OK. init must run before methods that use getContext, which is null
 * until then.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenlavo.privacypolicy.view.PrivacyPolicyActivity;

import consent.ConsentForm;

import app.privacy.ConsentManager.ConsentStatus;
import app.privacy.ConsentSettings;
import app.privacy.MutableConsentSettings;
import app.privacy.PrivacySettingsImpl;
import app.privacy2.ConsentResultListener;
import media.AppSettings;

public class ConsentManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile ConsentManager instance;
    private MutableConsentSettings consentInfo = new PrivacySettingsImpl();
    private ConsentForm consentForm;
    private ConsentProvider provider;
    private Context context;
    /**
     * Set by load and cleared by reset, so the saved callback and listener registration happen
     * once per reset.
     */
    private boolean initialized = false;

    public static ConsentManager getInstance() {
        ConsentManager result = instance;
        if (result == null) {
            synchronized (ConsentManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new ConsentManager();
                }
            }
        }
        return result;
    }

    /**
     * isDestroyed exists only from API 17, so older versions check finishing alone.
     */
    private boolean isActivityGone(Activity activity) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = activity == null || activity.isFinishing() || activity.isDestroyed();
        } else {
            result = activity == null || activity.isFinishing();
        }
        return result;
    }

    public void handleResult(Activity activity, int requestCode, int resultCode) {
        // A canceled policy screen closes the activity that opened it, unless that activity is
        // already gone.
        if (requestCode == 331 && resultCode == Activity.RESULT_CANCELED && !isActivityGone(activity)) {
            activity.finish();
        }
    }

    public ConsentProvider getProvider() {
        // Lazily falls back to DefaultConsentProvider when setProvider has not supplied one.
        if (provider == null) {
            provider = new ConsentProvider.DefaultConsentProvider();
        }

        return provider;
    }

    public Context getContext() {
        return context;
    }

    public ConsentForm getConsentForm() {
        return consentForm;
    }

    public ConsentSettings getConsentInfo() {
        return consentInfo;
    }

    public String getStatusText() {
        // Example: status UNKNOWN_EEA gives the prefix, a space and the unknown text; a status not
        // listed leaves only the prefix and the space.
        String res = getContext().getString(ConsentStringIds.prefix) + " ";
        ConsentStatus status = getConsentInfo().getConsentStatus();

        switch (status) {
            case UNKNOWN:
            case UNKNOWN_EEA:
                res += getContext().getString(ConsentStringIds.unknownStatus);
                break;
            case NON_PERSONALIZED_EEA:
                res += getContext().getString(ConsentStringIds.nonPersonalizedStatus);
                break;
            case PERSONALIZED:
            case PERSONALIZED_EEA:
            case PERSONALIZED_TEMP:
                res += getContext().getString(ConsentStringIds.personalizedStatus);
                break;
        }

        return res;
    }

    public void init(Context context) {
        AppSettings.checkNotNull(context, "context must not be null");
        this.context = context;

        if (consentForm == null) {
            consentForm = new ConsentForm();
        }

        // When the versions differ, the provider's result is copied field by field, then saved and
        // announced by reset, and loaded only if the new version now matches. A null result leaves
        // everything unloaded.
        if (isCurrentVersion()) {
            load();
        } else {
            ConsentSettings settings = getProvider().processConsent(consentInfo);

            if (settings != null) {
                consentInfo.setAge(settings.getAge())
                        .setTermsOfUseAccepted(settings.isTermsOfUseAccepted())
                        .setVersion(settings.getVersion())
                        .setConsentStatus(settings.getConsentStatus());
                reset();

                if (isCurrentVersion()) {
                    load();
                }
            }
        }
    }

    public boolean isCurrentVersion() {
        // Plain int comparison with the provider's version, which is 0 unless the provider
        // overrides getCurrentVersion.
        return getProvider().getCurrentVersion() == consentInfo.getVersion();
    }

    public boolean isVersionOutdated() {
        return !isCurrentVersion();
    }

    /**
     * The policy flow is needed until a consent for the current version is stored.
     */
    public boolean isConsentRequired() {
        return isVersionOutdated();
    }

    public void reset() {
        // Saving comes before onConsentUpdated, and clearing initialized lets the next load notify
        // and register again.
        consentInfo.save();
        getProvider().onConsentUpdated(consentInfo);
        initialized = false;
    }

    public void load() {
        if (!initialized) {
            initialized = true;
            getProvider().onConsentSaved(consentInfo);
            getProvider().registerListener();
        }
    }

    public void onFormResult(int requestCode, int resultCode, ConsentResultListener consentResultListener) {
        // Only an OK result with a listener forwards the settings; other outcomes are ignored
        // here.
        if (requestCode == 331 && resultCode == Activity.RESULT_OK && consentResultListener != null) {
            consentResultListener.onConsentResult(consentInfo);
        }
    }

    public void openActivity(Class<? extends Activity> activity) {
        Intent intent = new Intent(getContext(), activity);
        // NEW_TASK is needed because the stored context may not be an activity. SINGLE_TOP and
        // CLEAR_TOP reuse an existing instance of the target instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ContextCompat.startActivity(getContext(), intent, null);
    }

    public void showPolicy(Activity activity, Class<? extends PrivacyPolicyActivity> activityClass) {
        if (isActivityGone(activity)) {
            return;
        }

        Intent intent = new Intent(activity, activityClass);
        ActivityCompat.startActivityForResult(activity, intent, 331, null);
    }

    public void showPolicyFromFragment(Fragment fragment, Class<? extends PrivacyPolicyActivity> activityClass) {
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent(fragment.getContext(), activityClass);
        // The result goes to the fragment's onActivityResult, again under 331.
        fragment.startActivityForResult(intent, 331, null);
    }


    /**
     * Sets the consent provider. A null provider is ignored.
     *
     * @param provider implementation of {@link ConsentProvider}
     * @return this instance for chain of calls
     */
    public ConsentManager setProvider(ConsentProvider provider) {
        if (provider != null) {
            this.provider = provider;
        }

        return this;
    }

    public ConsentManager syncVersion() {
        int version = getProvider().getCurrentVersion();
        // Changes the version only in memory; nothing is saved until reset calls save.
        consentInfo.setVersion(version);
        return this;
    }
}
