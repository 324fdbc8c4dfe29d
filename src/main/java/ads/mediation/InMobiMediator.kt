/*
 * Starts the InMobi SDK with a GDPR consent object built from the config, provided an app id is
 * given and setup enabled the network. Otherwise it reports the network as disabled.
 */
package ads.mediation

import ads.AdNetwork
import ads.mediation.AdNetworkManager.InitConditions
import adconfig.ConfigProvider
import android.content.Context
import android.text.TextUtils
import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject

class InMobiMediator(context: Context, configProvider: ConfigProvider) : AdNetworkBase(context, configProvider) {

    override fun getAdType(): AdNetwork {
        return AdNetwork.INMOBI
    }

    override fun checkCondition(conditions: InitConditions): Boolean {
        return conditions.isConfigAllowed() && conditions.isReady()
    }

    fun initializeSdk(appId: String?) {
        if (isInitialized()) {
            return
        }

        if (!TextUtils.isEmpty(appId) && isEnabled()) {
            // GDPR consent flags
            val consent = JSONObject()
            // A JSONException is printed, and the SDK still starts with whatever keys were already
            // added.
            try {
                val gdprEnabled = getConfigProvider().isGdprApplicable()
                consent.put("gdpr", if (gdprEnabled) 1 else 0)
                if (gdprEnabled) {
                    consent.put("gdpr_consent_available", !getConfigProvider().isNonPersonalizedAds())
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // initialize SDK
            InMobiSdk.init(getContext(), appId!!, consent, InMobiInitListener(this))
        } else {
            notifyDisabled()
        }
    }
}
