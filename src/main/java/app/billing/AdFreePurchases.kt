/*
 * Maps numeric feature ids to on/off states from purchase state. isFeatureEnabled answers one id,
 * while applyConfig writes ids 1, 2, 5, 6, 8 and 9 into a map. Both use the same checks, so id 8
 * is always the negation of id 2.
 */
package app.billing

import app.model.Catalog
import app.purchase.PremiumChecker

class AdFreePurchases(private val adFree: String) : PremiumChecker() {
    override fun isFeatureEnabled(featureId: Int): Boolean {
        return when (featureId) {
            1 -> true
            2 -> this.hasAdFreePurchase() || this.hasPaidAccess()
            5 -> this.hasPaidAccess()
            6 -> this.hasAnyDonation()
            7 -> this.hasPaidAccess()
            8 -> !(this.hasAdFreePurchase() || this.hasPaidAccess())
            9 -> this.hasSubscription()
            else -> false
        }
    }

    override fun applyConfig(purchases: MutableMap<Int, Boolean>) {
        val anyDonation = this.hasAnyDonation()
        val paidAccess = this.hasPaidAccess()
        val adFreeActive: Boolean = this.hasAdFreePurchase() || paidAccess
        val subscription: Boolean = this.hasSubscription()
        purchases.put(1, true)
        purchases.put(2, adFreeActive)
        purchases.put(5, paidAccess)
        purchases.put(6, anyDonation)
        purchases.put(8, !adFreeActive)
        purchases.put(9, subscription)
    }

    protected fun hasAdFreePurchase(): Boolean {
        // True if the product named by adFree or either subscription id is purchased. For example,
        // with only subs_annual bought, id 2 is true and id 8 is false.
        return this.isPurchased(this.adFree) || this.isPurchased("subs_monthly") || this.isPurchased("subs_annual")
    }

    protected fun hasSubscription(): Boolean {
        return Catalog.instance().hasProduct(this.adFree) || Catalog.instance().hasProduct("subs_monthly") || Catalog.instance().hasProduct("subs_annual")
    }
}
