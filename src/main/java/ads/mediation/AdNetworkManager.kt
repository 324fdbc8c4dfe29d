/*
 * Owns one mediator per ad network and enables each of them from a shared snapshot of config and
 * checker state. initialize runs that setup only once. Because setupMediators always returns true,
 * later calls return the same manager unchanged and ignore their listener. The conditions are read
 * at that moment, so changes afterwards neither enable nor disable any network.
 */
package ads.mediation

import ads.AdNetwork
import ads.AdsErrorListener
import app.ad.AdChecker
import adconfig.ConfigProvider
import android.content.Context

class AdNetworkManager(context: Context, private val adChecker: AdChecker, private val configProvider: ConfigProvider) {

    val yandexMediator = YandexMediator(context, configProvider)
    val adMobMediator = AdMobMediator(context, configProvider)
    val inMobiMediator = InMobiMediator(context, configProvider)
    val appLovinMediator = AppLovinMediator(context, configProvider)
    var initialized = false
        private set

    /**
     * All four networks share the config, checker and restriction values; only the SDK-present and
     * network-enabled flags differ, and each comes from that network's own type.
     */
    private fun setupMediators(listener: AdsErrorListener?): Boolean {
        val configAllowed = configProvider.isConfigAllowed()
        val checkerAllowed = configProvider.isCheckerAllowed()
        val restricted = adChecker.isRestricted()

        // setup conditions
        val admobConditions = InitConditions(configAllowed, checkerAllowed, restricted, adMobMediator.getAdType())
        val yandexConditions = InitConditions(configAllowed, checkerAllowed, restricted, yandexMediator.getAdType())
        val inmobiConditions = InitConditions(configAllowed, checkerAllowed, restricted, inMobiMediator.getAdType())
        val applovinConditions = InitConditions(configAllowed, checkerAllowed, restricted, appLovinMediator.getAdType())

        // enabling networks
        adMobMediator.setup(admobConditions, listener)
        yandexMediator.setup(yandexConditions, listener)
        inMobiMediator.setup(inmobiConditions, listener)
        appLovinMediator.setup(applovinConditions, listener)
        return true
    }

    fun initialize(listener: AdsErrorListener?): AdNetworkManager {
        if (!initialized) {
            initialized = setupMediators(listener)
        }
        return this
    }

    /**
     * Inner rather than nested, so the secondary constructor can ask the manager's adChecker
     * whether a network is enabled.
     */
    inner class InitConditions(private val configAllowed: Boolean,
                               private val checkerAllowed: Boolean,
                               private val restricted: Boolean,
                               private val sdkPresent: Boolean,
                               private val networkAllowed: Boolean) {
        fun isCheckerAllowed(): Boolean {
            return checkerAllowed
        }

        fun isConfigAllowed(): Boolean {
            return configAllowed
        }

        /**
         * @return true if check and initialization are required, based on
         * restriction conditions
         */
        fun isReady(): Boolean {
            // Example: with the SDK present and the network enabled, a restriction reported by the
            // checker still gives false, so every mediator using this check stays disabled.
            return (sdkPresent
                    && networkAllowed
                    && !restricted)
        }

        constructor(configAllowed: Boolean, checkerAllowed: Boolean, restricted: Boolean, adType: AdNetwork) : this(configAllowed, checkerAllowed, restricted, adType.isSdkPresent, adChecker.isNetworkEnabled(adType))
    }
}
