/*
 * Callback for the InMobi SDK's start-up. On success it marks the mediator initialised before
 * posting event type 1, so listeners already see the flag; on failure it posts type 5 with code -1
 * and the error's message.
 */
package ads.mediation

import ads.AdsError
import com.inmobi.sdk.SdkInitializationListener
import events.AdEvent
import events.EventBus

/**
 * Marks InMobi initialised and posts its ready event, or posts the start-up error.
 */
class InMobiInitListener(private val mediator: InMobiMediator) : SdkInitializationListener {
    override fun onInitializationComplete(error: Error?) {
        if (error == null) {
            mediator.setInitialized(true)
            EventBus.getInstance().post(AdEvent(mediator.getAdType(), 1))
        } else {
            EventBus.getInstance().post(AdEvent(mediator.getAdType(), 5, AdsError(mediator.getAdType(), -1, error.message)))
        }
    }
}
