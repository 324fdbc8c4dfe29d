/*
 * Adds ads to an activity: on each start, and again after every billing refresh, it initializes
 * the ad SDK in the background, loads the banner found in the layout and loads an interstitial,
 * each gated by the flags bit mask. loadSdk builds the network manager off the UI thread and posts
 * initSdk to the UI handler. Banner and interstitial setup take their IDs from the AppConfig
 * returned by ServiceLocator and pass them to overridable hooks, so subclasses can change networks
 * or IDs. runWhenAdsReady delays an action briefly when an interstitial is ready.
 */
package app.activity

import ads.AdNetwork
import ads.AdsErrorListener
import ads.interstitial.InterstitialAds
import ads.mediation.AdNetworkManager
import app.billing.AppBase
import app.config.AppConfig
import app.core.ServiceLocator
import storage.KeyStore
import app.purchase.CoroutineTask
import app.purchase.SettingsBillingTask
import com.fenlavo.R
import com.fenlavo.ads.banner.BannerAds
import manager.AdsManager
import media.AppHandlers

abstract class AdActivity : BaseActivity() {

    /**
     * Set only by initBannerAds, and only when the layout holds the banner view; while it is null,
     * refreshData skips reloading the banner.
     */
    private var bannerAds: BannerAds? = null
    /**
     * Created on first use with no guard against concurrent first access; the same instance is
     * reconfigured and reloaded on every showInterstitialAds call.
     */
    private val interstitialAds by lazy(LazyThreadSafetyMode.NONE) { InterstitialAds() }

    @JvmField
    val bannerFlag = 1
    @JvmField
    val interstitialFlag = 2
    /**
     * Bit mask: bannerFlag enables banners and interstitialFlag enables interstitials. Subclasses
     * override flags to turn either off.
     */
    open val flags = bannerFlag + interstitialFlag

    private fun loadSdk() {
        // Infix "and" binds tighter than "!=", so each test reads (flags and bit) != bit. This
        // returns only when both bits are clear: flags = 0 returns here, while flags = 1 (banner
        // only) still initializes the SDK.
        if ((flags and bannerFlag != bannerFlag) && (flags and interstitialFlag != interstitialFlag))
            return

        object : CoroutineTask<AdNetworkManager>() {

            override fun isEnabled(): Boolean {
                // True only when AdsManager reports ads not disabled and its ad checker reports no
                // restriction; otherwise false.
                return if (!AdsManager.getInstance().isDisabled()) !AdsManager.getInstance().getAdChecker().isRestricted() else false
            }

            override suspend fun doInBackground(): AdNetworkManager {
                // SDK errors are wrapped in a RuntimeException and passed to onError, which drops
                // them.
                val errorListener = AdsErrorListener { adsError ->
                    onError(RuntimeException(adsError.toString()))
                }

                // The manager built here with a timeout of 15 is initialized with the error
                // listener and then handed to onResult.
                return AdsManager.getInstance()
                        .sdkBuilder()
                        .timeout(15)
                        .build()
                        .initialize(errorListener)
            }


            override fun onResult(sdk: AdNetworkManager) {
                AppHandlers.UI.apply {
                    // Posted to the UI handler, so mediator initialization runs on the main thread
                    // whichever thread delivers onResult.
                    post {
                        val keyStore = ServiceLocator.get(AppConfig::class.java)
                        initSdk(sdk, keyStore)
                    }
                }
            }

            /**
             * Errors are ignored: no mediator is initialized, and the activity carries on without
             * reporting anything.
             */
            override fun onError(error: Throwable) {}
        }.execute()
    }

    private fun initBannerAds() {
        // The view is looked up and loaded only once per activity instance; if the layout has no
        // banner view, the field stays null and the lookup is repeated on the next start.
        if (bannerAds == null) {
            if (flags and bannerFlag == bannerFlag) {
                bannerAds = findViewById<BannerAds>(R.id.banner_ads)?.apply {
                    val keyStore = ServiceLocator.get(AppConfig::class.java)
                    loadBanner(this, keyStore)
                }
            }
        }
    }

    private fun showInterstitialAds() {
        if (flags and interstitialFlag != interstitialFlag)
            return

        // The same fixed type and frequency arguments are applied again before each load.
        interstitialAds
                .type(2)
                .frequency(1000, 6, 2)
        val keyStore = ServiceLocator.get(AppConfig::class.java)
        loadInterstitial(interstitialAds, keyStore)
    }

    /**
     * A new billing result re-runs SDK setup, reloads an existing banner and reloads the
     * interstitial, so ads follow the latest settings.
     */
    override fun refreshData(result: SettingsBillingTask.TaskResult) {
        super.refreshData(result)

        // update ad items
        loadSdk()
        bannerAds?.load()
        showInterstitialAds()
    }

    /**
     * The default initializes four mediators on the manager, reading the AdMob app ID and extras
     * and the InMobi account ID from keyStore.
     */
    protected open fun initSdk(sdk: AdNetworkManager, keyStore: KeyStore) {
        sdk.yandexMediator.apply {
            initializeSdk()
        }

        sdk.adMobMediator.apply {
            initialize(
                    keyStore.adMobAppId,
                    keyStore.adMobExtras
            )
        }

        // init InMobi
        sdk.inMobiMediator.apply {
            initializeSdk(
                    keyStore.inMobiAccountId
            )
        }

        // init AppLovin
        // The SDK reads its key from the manifest; no test devices are set.
        sdk.appLovinMediator.apply {
            initializeSdk(
                    null
            )
        }

    }

    /**
     * Adds four networks in this order, each with a numeric argument and a banner ID, then loads.
     * The Yandex argument is read from the AppBase settings at call time.
     */
    protected open fun loadBanner(bannerAds: BannerAds, keyStore: KeyStore) {
        bannerAds.apply {
            networks()
                    .add(AdNetwork.ADMOB, -1, keyStore.adMobBannerId)
                    .add(AdNetwork.YANDEX, ServiceLocator.getInstance().getSettings<AppBase>().getYandexBannerType(), keyStore.yandexBannerId)
                    .add(AdNetwork.INMOBI, 0, keyStore.inMobiBannerId)
                    .add(AdNetwork.APPLOVIN, 0, keyStore.appLovinBannerId)
                    .load()
        }
    }

    /**
     * Adds the same four networks with their interstitial IDs, then loads against this activity.
     */
    protected open fun loadInterstitial(interstitialAds: InterstitialAds, keyStore: KeyStore) {
        interstitialAds.apply {
            add(AdNetwork.ADMOB, keyStore.adMobInterstitialId)
                    .add(AdNetwork.YANDEX, keyStore.yandexInterstitialId)
                    .add(AdNetwork.INMOBI, keyStore.inMobiInterstitialId)
                    .add(AdNetwork.APPLOVIN, keyStore.appLovinInterstitialId)
                    .load(this@AdActivity)
        }
    }

    override fun onStart() {
        super.onStart()

        // SDK setup finishes asynchronously through a posted task, so the banner and interstitial
        // loads below can start before initSdk has run.
        loadSdk()

        // ads
        initBannerAds()
        showInterstitialAds()
    }

    /**
     * False when interstitials are flagged off or isReady throws, so callers never receive an
     * exception from this check.
     */
    protected open fun isInterstitialReady(): Boolean =
            if (flags and interstitialFlag == interstitialFlag) {
                try {
                    interstitialAds.isReady()
                } catch (t: Throwable) {
                    false
                }
            } else false

    protected open fun shouldShowInterstitial(): Boolean {
        // Shows the progress indicator only when ads are not disabled and an interstitial is
        // ready, and hides it in every other case.
        return isInterstitialReady().also {
            setProgressVisible(!AdsManager.getInstance().isDisabled() && it)
        }
    }

    /**
     * If an interstitial is ready, r runs 200 ms later on the UI handler; otherwise r runs at once
     * on the calling thread.
     */
    protected fun runWhenAdsReady(r: Runnable) {
        if (shouldShowInterstitial()) {
            AppHandlers.UI.postDelayed({
                r.run()
            }, 200)
        } else {
            r.run()
        }
    }
}
