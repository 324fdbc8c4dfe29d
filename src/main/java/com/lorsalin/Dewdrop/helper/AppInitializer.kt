/*
 * Starts the application: init attaches an initializer to the Application and runs onCreate.
 * onCreate sets up activity tracking, an empty StrictMode VM policy and WorkManager, then hands
 * itself to ServiceLocator. As a ServiceLocator.Initializer it builds the base config, the timing
 * config, the services component and the purchase manager. onConfigured then installs the RxJava
 * error handler, the cleanup task, alarm scheduling, the backup service, the picture store and
 * consent handling. Firebase is initialized on a background task from the sync keys.
 */
package com.lorsalin.Dewdrop.helper

import android.annotation.SuppressLint
import android.app.Application
import android.os.StrictMode

import androidx.work.Configuration
import androidx.work.WorkManager

import com.lorsalin.Dewdrop.R
import com.lorsalin.Dewdrop.presentation.activity.MainActivity

import app.ad.AdChecker
import app.alarm2.AlarmReminderService
import app.alarm2.ReminderNotificationBuilder
import app.backup.BackupEventHandler
import app.backup2.BackupService
import app.backup2.DefaultBackupStore
import app.billing.AdFreePurchases2 as AppPurchaseManager
import app.billing.AppBase
import app.billing.AppServices
import app.config.AppConfig
import app.consent.ConsentManager
import app.core.ServiceLocator
import app.data.DataKey
import app.init.AppInitializerBase
import app.paywall.PurchasePage
import app.sync.SyncConfig
import com.fenlavo.alarm.core.AlarmScheduler
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import io.reactivex.plugins.RxJavaPlugins
import lifecycle.ActivityHelper
import media.AppLogger
import java.util.concurrent.TimeUnit

class AppInitializer : AppInitializerBase(), ServiceLocator.Initializer<AppConfig, AppServices> {

    companion object {
        private fun handleError(err: Throwable) {
            AppLogger.logError(err)
        }

        /**
         * Runs the start steps for the application, once per process.
         */
        @JvmStatic
        fun init(app: Application) {
            // Each call builds a fresh initializer and runs all setup again.
            AppInitializer().attach(app).onCreate()
        }
    }

    override fun onCreate(): Boolean {
        // Throws if attach left no context, or if the context is not an Application.
        val context = getContext()!! as Application
        ActivityHelper.getInstance().init(context)

        // No detections are added to the builder, so the policy set here enables no VM checks and
        // replaces any earlier one.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        val configuration = Configuration.Builder().build()
        // WorkManager.initialize must run before any getInstance call, such as the one in
        // setupServices, and a second call in one process throws.
        WorkManager.initialize(context, configuration)
        ServiceLocator.getInstance().init(context, this)
        return true
    }

    override fun getConfig(): ServiceLocator.AppConfig {
        val context = ServiceLocator.getInstance().context

        // Build identity is fixed as a release, non-debug build, and only the app name is read
        // from resources, through the context ServiceLocator holds.
        val config = ServiceLocator.AppConfig.create()
            .setMode(3)
            .setPackageName("com.lorsalin.Dewdrop")
            .setAppName(context.getString(R.string.app_name))
            .setBuildType("release")
            .setVersionCode(97)
            .setVersionName("1.2.38-97")
            .setDebug(false)
            .setFlavor("HPM", false, false)
            .setValuesClass(AppBase::class.java)

        return config
    }

    override fun createAppConfig(primaryKey: DataKey): AppConfig {
        val config = AppConfig.create(primaryKey)
        // day1 is 86,400,000 ms and day2 172,800,000 ms, and the refresh interval of 12 hours is
        // 43,200,000 ms.
        val day1 = TimeUnit.DAYS.toMillis(1)
        val day2 = TimeUnit.DAYS.toMillis(2)

        config.setCheckInterval(day1)
            .setExpireInterval(day2)
            .setRetryInterval(day1)
            .setRefreshInterval(TimeUnit.HOURS.toMillis(12))
            .setEnabled(true)

        return config
    }

    override fun createPurchaseManager(key: AppConfig): PurchasePage {
        // Reads the component from ServiceLocator, so createComponent must already have produced
        // it.
        val component = ServiceLocator.get(AppServices::class.java)
        return AppPurchaseManager(key).withStore(component.getStore())
    }

    override fun createComponent(keys: AppConfig): AppServices {
        // The store loads synchronously, and only then is the Firebase setup started in the
        // background.
        return AppServices().apply {
            getStore().load()
            startInitTask(keys)
        }
    }

    override fun createAdChecker(): AdChecker? = null

    override fun onConfigured(keys: AppConfig) {
        // The RxJava error handler is installed first, so it is in place before the remaining
        // setup runs.
        setupErrorHandler()
        setupCrashReporting()
        setupAlarms()
        setupServices()
    }

    /**
     * Configures the shared scheduler with the notification builder, the loader service and the
     * activity to open, using exact alarms with logging and debug output off.
     */
    private fun setupAlarms() {
        AlarmScheduler.getInstance()
            .setContext(ServiceLocator.getInstance().context)
            .setNotifierClass(ReminderNotificationBuilder::class.java)
            .setLoaderClass(AlarmReminderService::class.java)
            .setActivityClass(MainActivity::class.java)
            .setExactAlarms(true)
            .setLoggingEnabled(false)
            .setDebugEnabled(false)
            .setListener(AlarmScheduler.AlarmListener())
    }

    private fun setupServices() {
        val context = ServiceLocator.getInstance().context

        // Backups use DefaultBackupStore for storage and the directory name Plants.
        BackupService.Builder()
            .setContext(context)
            .setLoader(BackupEventHandler())
            .setStorage(DefaultBackupStore())
            .build()
            .setDirName("Plants")

        // At each start, any queued or running unique work named UploadBackupWorker is cancelled.
        WorkManager.getInstance(context)
            .cancelUniqueWork("UploadBackupWorker")

        // Backups carry the stored pictures and restores register them only once they are loaded:
        // building the picture store starts that load (a second load would replace the first's
        // later additions).
        ServiceLocator.get(AppServices::class.java).pictureStore

        // The policy screens read the stored consent and the app's terms through this manager.
        ConsentManager.getInstance().setProvider(app.AppConfig()).init(context)
    }

    private fun startInitTask(keys: AppConfig) {
        InitTask(keys).execute()
    }

    private class InitTask(val keys: AppConfig) :
        app.purchase.CoroutineTask<Unit>() {
        /**
         * Runs off the main thread, builds FirebaseOptions from the sync keys and registers the
         * default FirebaseApp, which throws if a default app already exists.
         */
        override suspend fun doInBackground() {
            val config = SyncConfig()
                .withKeys(keys.getSyncKeys())

            val options = FirebaseOptions.Builder()
                .setGcmSenderId(config.getSenderId())
                .setApplicationId(config.getApplicationId())
                .setApiKey(config.getApiKey())
                .setDatabaseUrl(config.getDatabaseUrl())
                .setGaTrackingId(config.getTrackingId())
                .setProjectId(config.getProjectId())
                .build()

            FirebaseApp.initializeApp(ServiceLocator.getInstance().context, options)
        }
    }

    // Resets the purchase manager and the stored purchase data
    private class CleanupTask : o8.d_2() {
        /**
         * Each line fetches the current component again and casts it. It must be a
         * AppServices holding an AppPurchaseManager, or a ClassCastException follows.
         */
        override fun k() {
            ((ServiceLocator.currentComponent() as AppServices).getPurchaseManager() as AppPurchaseManager).reset()
            (ServiceLocator.currentComponent() as AppServices).getRepository().reset()
            (ServiceLocator.currentComponent() as AppServices).getStore().clear()
        }
    }

    @SuppressLint("WrongConstant")
    private fun setupCrashReporting() {
        ba.a_2.e()
            .r(CleanupTask())
            .h(ServiceLocator.getInstance().context)
    }

    private fun setupErrorHandler() {
        // Replaces any earlier global RxJava error handler, and every error it receives is only
        // logged, never rethrown.
        RxJavaPlugins.setErrorHandler { err -> handleError(err) }
    }
}
