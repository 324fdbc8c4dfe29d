/*
 * Chooses how app versions are shown: when billing is enabled, the whole array goes to
 * versionList; otherwise only keys 2 and 6 are bound to the year and month views, whose containers
 * are visible only when binding succeeds.
 */
package app.plant.ui2

import android.util.SparseArray
import app.billing.AppBase
import app.billing.product.AppVersion
import app.core.ServiceLocator
import app.util.ViewUtils
import app.versions.BaseVersionHandler

class AppVersionController : BaseVersionHandler() {

    override fun onAppVersions(appVersions: SparseArray<AppVersion>) {
        val isBilling = ServiceLocator.getInstance().getSettings<AppBase>().isBillingEnabled()
        if (isBilling) {
            versionList.apply {
                ViewUtils.setVisible(this, true)
                // Example: three or more entries give type 1; two or fewer give type 0.
                val type = if (appVersions.size() > 2) 1 else 0
                bind(appVersions, this@AppVersionController, type)
            }
        } else {
            // SparseArray.get returns null for a missing key; bindItem's result then decides
            // whether the container is visible.
            val first = appVersions.get(2)
            val second = appVersions.get(6)
            val isYearExist = yearView.bindItem(first)
            ViewUtils.setVisible(yearContainer, isYearExist)
            val isMonthExist = monthView.bindItem(second)
            ViewUtils.setVisible(monthContainer, isMonthExist)
        }
    }
}
