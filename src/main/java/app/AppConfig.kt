/*
 * Supplies this app's branding and policy settings to BaseConfig: the launcher icon, a minimum age
 * of 0, the loading screen as launcher activity, and the consent and terms providers. Each
 * provider call builds a new provider object.
 */
package app

import android.app.Activity
import android.text.TextUtils
import app.billing.AppServices
import app.privacy.ConsentManager
import app.privacy.TermsConfig
import com.lorsalin.Dewdrop.R
import com.lorsalin.Dewdrop.presentation.activity.LoadingActivity
import config.BaseConfig
import config.ConsentProviderBase
import config.TermsProviderBase
import app.core.ServiceLocator
import media.StringUtils

open class AppConfig : BaseConfig() {

    override fun getConsentProvider(): ConsentManager {
        return ConsentTypeProvider()
    }

    override fun getTermsProvider(): TermsConfig {
        return TermsProvider()
    }

    override fun getIconResId(): Int {
        return R.mipmap.ic_launcher_round
    }

    override fun getMinAge(): Int {
        return 0
    }

    override fun getLauncherActivity(): Class<out Activity> {
        return LoadingActivity::class.java
    }

    class ConsentTypeProvider : ConsentProviderBase() {
        /**
         * Reads the stored consent type through the ServiceLocator's AppServices; a null or empty
         * value falls back to "UMP".
         */
        override fun getConsentType(): String {
            val component = ServiceLocator.get(AppServices::class.java)
            var value = component.getSettings().getStoredConsentType()
            if (TextUtils.isEmpty(value)) {
                value = "UMP"
            }
            return value
        }
    }

    class TermsProvider : TermsProviderBase() {
        /**
         * The terms title comes from a string resource, while the terms link is a fixed string.
         */
        override fun getTermsTitle(): String {
            return StringUtils.getString(R.string.tos_value)
        }

        override fun getTermsUrl(): String {
            return "http://app.example/hpm-pp"
        }
    }
}
