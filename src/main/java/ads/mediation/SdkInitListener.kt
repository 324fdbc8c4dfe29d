/*
 * Callback for AppLovin's start-up. It always posts event type 1 for the mediator's network,
 * ignores the configuration and has no failure path.
 */
package ads.mediation

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import events.AdEvent
import events.EventBus

/**
 * Posts AppLovin's ready event; the mediator reads the initialised state from the SDK itself.
 */
class SdkInitListener(private val mediator: AppLovinMediator) : AppLovinSdk.SdkInitializationListener {
    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        EventBus.getInstance().post(AdEvent(mediator.getAdType(), 1))
    }
}
