/*
 * Holds the state every mediated ad network shares: the enabled flag that setup computes once from
 * a subclass's checkCondition, the initialized flag, and an optional error listener. Subclasses
 * must be set up before initializing, since enabled starts false and a network that is not set up
 * only reports itself disabled.
 */
package ads.mediation

import android.content.Context
import ads.AdsError
import ads.AdsErrorListener
import ads.AdTypeProvider
import ads.mediation.AdNetworkManager.InitConditions
import adconfig.ConfigProvider

abstract class AdNetworkBase(private val context: Context, private val configProvider: ConfigProvider) : AdTypeProvider {
    private var initialized = false
    private var enabled = false
    private var listener: AdsErrorListener? = null

    fun setup(conditions: InitConditions, listener: AdsErrorListener?) {
        this.listener = listener
        enabled = checkCondition(conditions)
    }

    protected abstract fun checkCondition(conditions: InitConditions): Boolean

    /**
     * Does nothing when no listener was given to setup, so a disabled network then fails silently.
     */
    protected fun notifyDisabled() {
        if (listener != null) {
            val error = AdsError(getAdType(), -5, "Ad network is not enabled due to initialization conditions.")
            listener!!.onError(error)
        }
    }

    internal open fun setInitialized(value: Boolean) {
        initialized = value
    }

    open fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * @return true, if the initialization conditions allow this network.
     */
    fun isEnabled(): Boolean {
        return enabled
    }

    protected fun getContext(): Context {
        return context
    }

    protected fun getConfigProvider(): ConfigProvider {
        return configProvider
    }
}
