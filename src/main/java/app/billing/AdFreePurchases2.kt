package app.billing

import android.annotation.SuppressLint
import app.billing.product.AppVersion
import app.billing.product.PurchaseResult
import app.config.AppConfig
import app.core.ServiceLocator
import app.model.Catalog
import app.model.ProductItem
import app.paywall.PurchasePage
import app.purchase.CoroutineTask
import com.lorsalin.Dewdrop.R
import media.StringUtils

/**
 * Purchase page built around the ad-free product whose id comes from the given config.
 */
class AdFreePurchases2(private val key: AppConfig) : PurchasePage() {

    @SuppressLint("WrongConstant")
    fun logPurchaseState() {
        // Reads off the main thread and yields null when purchases are not bypassed, so nothing is
        // stored in that case.
        object : CoroutineTask<Boolean?>() {
            override suspend fun doInBackground(): Boolean? {
                return if (ServiceLocator.getInstance().getSettings<AppBase>().bypassPurchases()) {
                    inventory.isPurchased(9)
                } else null
            }

            override fun onResult(result: Boolean?) {
                // Preferences are written only here, after the background step, and only for a
                // non-null result; the flag is kept as the string "true" or "false".
                if (result != null) {
                    ServiceLocator.get(AppServices::class.java)
                        .getPreferences()
                        .putString("HAS_FP", result.toString())
                }
            }
        }.execute()
    }

    override fun createPurchaseContent(): AppVersion? {
        val purchaseList = mutableListOf<PurchaseResult>()
        val settings: AppBase = ServiceLocator.getInstance().getSettings<AppBase>()

        // When product 2 is owned, the page lists one entry marked purchased, with no product id,
        // and has no footer.
        val footer = if (inventory.isPurchased(2)) {
            val title = StringUtils.getString(R.string.bought_str)
            val btn1 = StringUtils.getString(R.string.purchase_once)
            val btn2 = StringUtils.getString(R.string.purchase_forever)
            purchaseList.add(
                PurchaseResult(
                    7,
                    null
                )
                    .setTitle(btn2)
                    .setDescription(btn1)
                    .setStatus(title).setPurchased(true)
            )
            null
        } else {
            // Each offering is added only if its setting is on, so with both off the list is
            // empty.
            if (settings.isInAppEnabled()) {
                purchaseList.add(
                    PurchaseResult(
                        7, key.getAdFree(),
                    )
                )
            }
            // Footer text is set only when subscriptions are offered and stays null otherwise.
            var donateFooter: String? = null
            if (settings.isSubscriptionEnabled()) {
                purchaseList.add(
                    PurchaseResult(
                        3,
                        "subs_monthly"
                    )
                )
                purchaseList.add(
                    PurchaseResult(
                        6,
                        "subs_annual"
                    )
                )
                donateFooter = getFooterText()
            }
            donateFooter
        }
        return AppVersion(
            2, StringUtils.getString(R.string.purchase_ad_free_header),
            StringUtils.format(R.string.purchase_subtitle, StringUtils.getString(R.string.purchase_ad_free_query)),
            StringUtils.getString(R.string.purchase_ad_free_details), footer, purchaseList
        )
    }

    override fun createProductList(): ProductItem? {
        return AdFreePurchases(key.getAdFree())
    }

    /**
     * Registers the ad-free id and both subscription ids used in createPurchaseContent, plus three
     * donate ids.
     */
    override fun registerProducts() {
        Catalog.instance().setInAppProducts(key.getAdFree(), "donate_1", "donate_2", "donate_3")
        Catalog.instance().setSubscriptionProducts("subs_monthly", "subs_annual")
    }

    override fun createFallbackContent(): AppVersion? {
        return null
    }
}
