/*
 * Applies privacy settings and test devices to the AppLovin SDK and starts it, or reports a
 * disabled network through the base class instead. Initialization state is read from the SDK
 * itself rather than from the base flag, so it reflects any start made elsewhere.
 */
package ads.mediation

import ads.AdNetwork
import ads.mediation.AdNetworkManager.InitConditions
import adconfig.ConfigProvider
import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk

class AppLovinMediator(context: Context, configProvider: ConfigProvider) : AdNetworkBase(context, configProvider) {
    override fun getAdType(): AdNetwork {
        return AdNetwork.APPLOVIN
    }

    override fun checkCondition(conditions: InitConditions): Boolean {
        return conditions.isConfigAllowed() && conditions.isReady()
    }

    override fun isInitialized(): Boolean {
        return (getAdType().isSdkPresent
                && AppLovinSdk.getInstance(getContext()).isInitialized)
    }

    fun initializeSdk(testDeviceIds: Array<String>?) {
        if (isInitialized()) {
            return
        }
        if (!isEnabled()) {
            notifyDisabled()
            return
        }
        // User consent is set only when GDPR applies, and it is the opposite of the
        // non-personalized-ads setting.
        if (getConfigProvider().isGdprApplicable()) {
            AppLovinPrivacySettings.setHasUserConsent(!getConfigProvider().isNonPersonalizedAds(), getContext())
        }

        // The age restriction is only ever set to true; otherwise the SDK's existing setting is
        // left alone.
        val ageRestricted = getConfigProvider().isUnderAgeOfConsent() || getConfigProvider().isChildDirected()
        if (ageRestricted) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, getContext())
        }

        if (testDeviceIds != null && testDeviceIds.isNotEmpty()) {
            AppLovinSdk.getInstance(getContext()).settings.testDeviceAdvertisingIds = testDeviceIds.asList()
        }

        AppLovinSdk.getInstance(getContext()).initializeSdk(SdkInitListener(this))
    }
}
