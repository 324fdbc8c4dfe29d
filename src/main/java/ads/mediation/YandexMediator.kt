/*
 * Starts the Yandex Mobile Ads SDK with a consent flag from the config, then marks itself
 * initialized in the SDK callback and posts an AdEvent. Unlike the other networks, it also
 * requires the checker to be allowed, and it needs no app id.
 */
package ads.mediation

import ads.AdNetwork
import ads.mediation.AdNetworkManager.InitConditions
import events.AdEvent
import adconfig.ConfigProvider
import events.EventBus
import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.MobileAds

class YandexMediator(context: Context, provider: ConfigProvider): AdNetworkBase(context, provider) {
    override fun getAdType(): AdNetwork {
        return ads.AdNetwork.YANDEX
    }

    override fun checkCondition(conditions: InitConditions): Boolean {
        return conditions.isConfigAllowed() && conditions.isCheckerAllowed() && conditions.isReady()
    }

    fun initializeSdk() {
        if (isInitialized()) {
            return
        }
        if (!isEnabled()) {
            notifyDisabled()
            return
        }

        // Consent is granted unless the config asks for non-personalized ads.
        MobileAds.setUserConsent(!getConfigProvider().isNonPersonalizedAds())
        MobileAds.initialize(getContext()) { onInitialized() }
    }

    private fun onInitialized() {
        setInitialized(true)
        EventBus.getInstance().post(AdEvent(getAdType(), 1))
    }

    fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }
}
