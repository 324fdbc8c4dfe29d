/*
 * Configures and starts the Google Mobile Ads SDK for one mediated network and builds its ad
 * requests. The base class's setup must run first, because initializeSdk checks isEnabled and
 * otherwise only reports the network as disabled. A call after initialization returns at once.
 * Privacy flags, age rating and test devices all come from the shared ConfigProvider. When the SDK
 * calls back, the network is marked initialized and an AdEvent is posted on the EventBus.
 */
package ads.mediation

import ads.AdNetwork
import ads.mediation.AdNetworkManager.InitConditions
import events.AdEvent
import adconfig.ConfigProvider
import events.EventBus
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus

class AdMobMediator(context: Context, configProvider: ConfigProvider) : AdNetworkBase(context, configProvider) {
    override fun getAdType(): AdNetwork {
        return ads.AdNetwork.ADMOB
    }

    /**
     * The network is enabled only when config allows it, the SDK is present, the checker enables
     * AdMob and nothing is restricted; the checker-allowed flag is not consulted here.
     */
    override fun checkCondition(conditions: InitConditions): Boolean {
        return conditions.isConfigAllowed() && conditions.isReady()
    }

    fun initialize(appId: String, testDeviceIds: Array<String>?) {
        initializeSdk(appId, getConfigProvider().isAgeRatingEnabled(), testDeviceIds)
    }

    /**
     * Maps an age to the SDK's content ceiling: with getAdultAge() returning 18, age 5 gives G, 9
     * gives PG, 15 gives T, 30 gives MA, and 2 gives null, so no ceiling is set.
     */
    fun ratingForAge(age: Int): String? {
        return when {
            // general audience
            age in 3..6 -> RequestConfiguration.MAX_AD_CONTENT_RATING_G
            // parental guidance
            age in 7..11 -> RequestConfiguration.MAX_AD_CONTENT_RATING_PG
            // teen
            age in 12 until getConfigProvider().getAdultAge() -> RequestConfiguration.MAX_AD_CONTENT_RATING_T
            // mature
            age >= getConfigProvider().getAdultAge() -> RequestConfiguration.MAX_AD_CONTENT_RATING_MA
            // not specified
            else -> null
        }
    }

    fun initializeSdk(appId: String, applyAgeRating: Boolean, testDeviceIds: Array<String>?) {
        if (isInitialized()) {
            return
        }

        if (!TextUtils.isEmpty(appId) && isEnabled()) {
            // Starts from the SDK's current request configuration, so settings made elsewhere are
            // kept and only the flags below are added.
            val config = MobileAds.getRequestConfiguration().toBuilder()
            if (testDeviceIds != null && testDeviceIds.isNotEmpty()) {
                config.setTestDeviceIds(testDeviceIds.asList())
            }

            if (applyAgeRating) {
                val maxAdContentRating = ratingForAge(getConfigProvider().getUserAge())
                if (!TextUtils.isEmpty(maxAdContentRating)) {
                    config.setMaxAdContentRating(maxAdContentRating!!)
                }
            }
            if (getConfigProvider().isUnderAgeOfConsent()) {
                config.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
            }
            if (getConfigProvider().isChildDirected()) {
                config.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
            }
            MobileAds.setRequestConfiguration(config.build())
            MobileAds.initialize(getContext()) { onInitialized(it) }
        } else {
            notifyDisabled()
        }

    }

    private fun onInitialized(status: InitializationStatus) {
        setInitialized(true)
        EventBus.getInstance().post(AdEvent(getAdType(), 1))
    }

    fun createAdRequest(): AdRequest.Builder {
        // prepare request
        val builder = AdRequest.Builder()

        // The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads.
        if (getConfigProvider().isNonPersonalizedAds()) {
            val bundle = Bundle()
            bundle.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }
        return builder
    }
}
