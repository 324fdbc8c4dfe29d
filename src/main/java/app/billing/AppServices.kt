/*
 * Holds app-wide services on top of BillingCore. Most are built on first read through
 * app.functional.lazy, which locks so that each initializer runs once and runs again on a later
 * read if it threw. The PlantDao, AlarmRepository and Notifier initializers fetch AppConfig from
 * ServiceLocator, so AppConfig has to be registered before those properties are first read.
 */
package app.billing

import app.alarm.AlarmRepository
import app.alarm.PlantDao
import app.autostart.AutoStartHelper
import app.base.BillingCore
import app.config.AppConfig
import app.core.ServiceLocator
import app.data.DataKey
import app.data.Notifier
import app.events.EventChannel
import app.functional.lazy
import app.model.ProductItem
import app.purchase.PurchaseChecker
import com.google.firebase.analytics.FirebaseAnalytics
import media.AppSettings

class AppServices : BillingCore(), PurchaseChecker {
    private val autoStartLazy = lazy { AutoStartHelper() }

    val autoStart: AutoStartHelper
        get() = autoStartLazy.value

    private val fileManagerLazy = lazy {
        val context = context()
        val instance = ServiceLocator.get(AppConfig::class.java)
        PlantDao(context, instance)
    }

    val fileManager: PlantDao
        get() = fileManagerLazy.value

    private val cacheServiceLazy = lazy {
        val context = context()
        val instance = ServiceLocator.get(AppConfig::class.java)
        AlarmRepository(context, instance)
    }

    val cacheService: AlarmRepository
        get() = cacheServiceLazy.value

    private val pictureStoreLazy = lazy {
        // Built with purchaseManager(), so the first access must come when BillingCore can supply
        // it. The stored pictures start loading at once.
        PictureManager(context(), purchaseManager()).apply { loadStoredPictures() }
    }

    val pictureStore: PictureManager
        get() = pictureStoreLazy.value

    /**
     * The Notifier comes from the AppSettings factory and is keyed by a DataKey that wraps
     * config.key.
     */
    private val remoteConfigLazy = lazy {
        val config: AppConfig = ServiceLocator.get(AppConfig::class.java)
        val create: Notifier = AppSettings.getInstance().factory().create(DataKey(config.key))
        create
    }

    val remoteConfig: Notifier
        get() = remoteConfigLazy.value

    /**
     * Created together with the object, unlike the lazy services above.
     */
    val events: EventChannel<ProductItem> = EventChannel()

    /**
     * Dropbox backups and the other paid features are open only while a purchase is held.
     */
    override fun getAccess() = PurchaseChecker.Access { getStore().isPurchased() }

    /**
     * Nothing is cached here: each call asks FirebaseAnalytics.getInstance with the current
     * context.
     */
    fun getAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(context())
}
