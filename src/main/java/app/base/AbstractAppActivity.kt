/*
 * Sets up an ad-supported activity base. It supplies the checker view model and asks for
 * auto-start permission before preload, and it opens the paywall when a dialog is dismissed. It
 * also shows the consent policy at setup and starts the AdMob and Yandex mediators. Banner and
 * interstitial requests add AdMob first and Yandex second, with ids from the KeyStore passed in.
 * Services come from ServiceLocator. The prompt's positive action leads to launchAutoStart, whose
 * only visible outcome is an error dialog when launching fails.
 */
package app.base

import ads.AdNetwork
import ads.interstitial.InterstitialAds
import ads.mediation.AdNetworkManager
import android.graphics.Color
import app.activity.AdActivity
import app.autostart.AutoStartHelper
import app.billing.AppBase
import app.billing.AppServices
import app.consent.ConsentManager
import app.core.ServiceLocator
import storage.KeyStore
import app.util.ActivityLauncher
import com.fenlavo.ads.banner.BannerAds
import com.fenlavo.common.view.viewmodel.CheckerViewModel
import com.lorsalin.Dewdrop.R
import com.lorsalin.Dewdrop.presentation.activity.MainCheckerViewModel
import com.lorsalin.Dewdrop.presentation.activity.PlantsPayWallActivity
import com.lorsalin.Dewdrop.presentation.activity.SplashActivity
import dialog.MessageDialog
import media.StringUtils

abstract class AbstractAppActivity : AdActivity() {
    override fun createViewModel(): CheckerViewModel.Main? {
        // Returns a new MainCheckerViewModel on each call; although the return type is nullable,
        // this override always supplies one.
        return MainCheckerViewModel()
    }

    /**
     * Asks only on a device whose vendor has an auto-start screen, until the user has answered.
     * The prompt message is built from the app name. Only the negative and positive actions
     * handled here mark the user as prompted.
     */
    override fun onPreload() {
        val services = ServiceLocator.get(AppServices::class.java)
        if (!services.autoStart.needsAutoStart()) return
        val message = services.autoStart.formatMessage(StringUtils.getString(R.string.app_name))
        // The listener is attached to the built dialog before show, so button presses reach it
        // from the first display.
        MessageDialog.Builder().setAccentColor(Color.RED)
            .setTitle(R.string.dialog_title).setMessage(message).setPositiveButton(R.string.show)
            .setNegativeButton(R.string.no).setNeutralButton(R.string.later).build().setListener(
                object : MessageDialog.Listener() {
                    override fun onNegative(tag: String?, data: Any?) {
                        services.autoStart.setPermissionShown(true)
                    }

                    override fun onPositive(tag: String?, data: Any?) {
                        services.autoStart.setPermissionShown(true)
                        // Auto-start is launched only from the positive action, after the
                        // prompted flag is set.
                        launchAutoStart()
                    }
                }).show()
    }

    override fun onDialogDismissed() {
        // Any dialog dismissal that reaches this callback starts the paywall activity.
        ActivityLauncher.startActivity(PlantsPayWallActivity::class.java)
    }

    override fun onStartSetup() {
        // SplashActivity is passed to the consent manager as the activity class tied to the policy
        // screen.
        ConsentManager.getInstance().showPolicy(this, SplashActivity::class.java)
    }

    override fun initSdk(sdk: AdNetworkManager, keyStore: KeyStore) {
        // AdMob starts with the app id and extras from the key store, while the Yandex mediator
        // takes no key here.
        sdk.adMobMediator.initialize(keyStore.adMobAppId, keyStore.adMobExtras)
        sdk.yandexMediator.initializeSdk()
    }

    override fun loadBanner(bannerAds: BannerAds, keyStore: KeyStore) {
        // The dimension is truncated to whole pixels, and the same value sets both width and
        // height, so the banner area is square.
        val size = resources.getDimension(R.dimen.l_size).toInt()
        bannerAds.setWidth(size)
        bannerAds.setHeight(size)
        // AdMob is added with -1 as its second argument, while Yandex takes its banner type from
        // the AppBase settings; both use banner ids from the key store.
        bannerAds.networks().add(AdNetwork.ADMOB, -1, keyStore.adMobBannerId)
            .add(
                AdNetwork.YANDEX,
                ServiceLocator.getInstance().getSettings<AppBase>().getYandexBannerType(),
                keyStore.yandexBannerId
            ).load()
    }

    override fun loadInterstitial(interstitialAds: InterstitialAds, keyStore: KeyStore) {
        // Interstitial networks follow the same AdMob-then-Yandex order and load with this
        // activity.
        interstitialAds.add(AdNetwork.ADMOB, keyStore.adMobInterstitialId)
            .add(AdNetwork.YANDEX, keyStore.yandexInterstitialId).load(this)
    }

    protected open fun launchAutoStart() {
        // The listener is set before launchAutoStart so the result is reported to it; unsupported
        // and success results do nothing, and only an error surfaces, as an error dialog.
        ServiceLocator.get(AppServices::class.java).autoStart
            .setListener(object : AutoStartHelper.AutoStartListener {
                override fun onUnsupported() {
                }

                override fun onSuccess() {
                }

                override fun onError(e: Throwable) {
                    createErrorDialog(e).show()
                }
            })
            .launchAutoStart(applicationContext)
    }
}
