package app.base

import android.content.Context
import app.core.ServiceLocator
import app.model.Catalog
import app.paywall.PurchasePage
import app.purchase.PurchaseManager
import app.purchase.PurchaseStore
import app.storage.StorageBase
import billing.BillingRouter
import media.AppSettings

/**
 * Base of the app component: the context, the store of purchases, the purchase page the registry
 * holds, and the one task manager.
 */
abstract class BillingCore {

    private val store = PurchaseStore()

    private val tasks by lazy { PurchaseManager() }

    fun context(): Context = ServiceLocator.getInstance().context

    fun purchaseManager(): PurchaseManager = tasks

    fun getStore(): PurchaseStore = store

    fun getPurchaseManager(): PurchasePage = ServiceLocator.get(PurchasePage::class.java)

    fun getRepository(): Catalog = Catalog.instance()

    fun getBillingRouter(): BillingRouter = BillingRouter(getPurchaseManager())

    fun getPreferences(): AppSettings.Prefs = AppSettings.getInstance().preferences

    fun getSettings(): StorageBase = ServiceLocator.getInstance().getSettings()
}
