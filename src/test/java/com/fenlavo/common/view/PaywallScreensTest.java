/*
 * Opens the paywall, help and info activities in Robolectric after filling ServiceLocator as the
 * app's initializer does, so each screen reads its config, store and purchase page from there.
 * startApp takes the keys JSON that the AppConfig's fetchConfig returns, so a test controls
 * whether an ad-free product id exists. With the IO scheduler on trampoline, background work
 * finishes inline, and idle drains the main looper so views and dialogs posted there are in place
 * for the assertions. latestDialogMessage reads the text of the last AlertDialog shown, which is
 * how purchase outcomes and a missing video are checked.
 */
package com.fenlavo.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.AdChecker;
import app.billing.AdFreePurchases2;
import app.billing.AppServices;
import app.billing.AppBase;
import app.config.AppConfig;
import app.consent.ConsentManager;
import app.core.ServiceLocator;
import app.data.DataKey;
import app.paywall.PurchasePage;
import com.fenlavo.common.view.activity.HelpActivity;
import com.fenlavo.common.view.activity.InfoActivity;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.PlantsPayWallActivity;
import com.sun.net.httpserver.HttpServer;
import config.SettingsConfig;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lifecycle.ActivityHelper;
import media.AppSettings;
import model.DefaultVideos;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The paywall, help and info screens, each opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaywallScreensTest {

    @Before
    public void startApp() {
        // By default the keys map p1 to the ad_free product, so the paywall has a product to
        // offer.
        startApp("{\"p1\":\"ad_free\"}");
    }

    /** Fills the registry as the app's initializer does; the keys JSON is test input naming the ad-free product. */
    private void startApp(String keys) {
        Application app = RuntimeEnvironment.getApplication();
        // Trampoline makes store loading and purchase work finish inside the calls that start
        // them; the @After method resets it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ActivityHelper.getInstance().init(app);
        ConsentManager.getInstance().setProvider(new app.AppConfig()).init(app);
        ServiceLocator.getInstance().init(app, new ServiceLocator.Initializer<AppConfig, AppServices>() {
            public ServiceLocator.AppConfig getConfig() {
                // AppBase becomes the values class, the settings type that StartAppTest checks
                // for.
                return ServiceLocator.AppConfig.create().setPackageName(app.getPackageName()).setValuesClass(AppBase.class);
            }

            public AppConfig createAppConfig(DataKey primaryKey) {
                // The anonymous subclass only overrides fetchConfig to return the test's keys, and
                // init fills the config from them; the cast matches init's declared return type.
                return (AppConfig) new AppConfig() {
                    public String fetchConfig() {
                        return keys;
                    }
                }.init(AppConfig.class, primaryKey);
            }

            public AppServices createComponent(AppConfig keys) {
                AppServices services = new AppServices();
                // The store is loaded while the component is built, so purchases are known before
                // any screen asks for them.
                services.getStore().load();
                return services;
            }

            public PurchasePage createPurchaseManager(AppConfig keys) {
                // The purchase page uses the same store as the AppServices registered in the
                // locator, so what it buys and what the screens read stay in one place.
                return new AdFreePurchases2(keys).withStore(ServiceLocator.get(AppServices.class).getStore());
            }

            public AdChecker createAdChecker() {
                return null;
            }

            public void onConfigured(AppConfig keys) {
            }
        });
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws if no dialog has been shown yet; android.R.id.message is the platform's message view
     * inside an AlertDialog.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void thePaywallOffersTheProductsAndAPurchaseEndsUnpaid() {
        PlantsPayWallActivity activity = Robolectric.buildActivity(PlantsPayWallActivity.class).setup().get();
        idle();
        // The header carries the app name; the body lists its points with check marks and no
        // bullets, and the terms text must hold exactly one link.
        assertEquals("Dewdrop без рекламы", ((TextView) activity.findViewById(R.id.paywall_header_textview)).getText().toString());
        String body = ((TextView) activity.findViewById(R.id.paywall_body_textview)).getText().toString();
        assertTrue(body, body.startsWith("✓") && !body.contains("•"));
        View first = activity.findViewById(R.id.paywall_first_button);
        assertEquals("Убрать рекламу навсегда", ((TextView) first.findViewById(R.id.purchase_title)).getText().toString());
        assertEquals("Годовая подписка", ((TextView) activity.findViewById(R.id.paywall_third_button).findViewById(R.id.purchase_title)).getText().toString());
        Spanned terms = (Spanned) ((TextView) activity.findViewById(R.id.paywall_terms_textview)).getText();
        assertEquals(1, terms.getSpans(0, terms.length(), URLSpan.class).length);

        // The test billing ends this purchase as cancelled: the dialog says "отменена", and the
        // inventory still has no ad_free purchase.
        first.performClick();
        idle();
        assertTrue(latestDialogMessage(), latestDialogMessage().contains("отменена"));
        assertFalse(ServiceLocator.get(PurchasePage.class).getInventory().isPurchased("ad_free"));

        // The subscription behind the third button cannot be bought here, so a dialog says it is
        // unavailable and the paywall stays open.
        activity.findViewById(R.id.paywall_third_button).performClick();
        idle();
        assertEquals("Эта покупка сейчас недоступна.", latestDialogMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyOfferedProductsShowAProductWithoutSkuAsksNothingAndAPageWithoutProductsCloses() throws Exception {
        // With {} as keys no product id is configured, and with subscriptions off the third button
        // is hidden. The first button's click then shows no dialog at all, and the screen stays
        // open.
        startApp("{}");
        ServiceLocator.getInstance().settings().setConfig(new SettingsConfig(new JSONObject("{\"subscriptions\":false}")));
        PlantsPayWallActivity activity = Robolectric.buildActivity(PlantsPayWallActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.paywall_third_button).getVisibility());
        activity.findViewById(R.id.paywall_first_button).performClick();
        idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // With in-app products also off, the purchase page is reset so it builds its offers again,
        // and a paywall opened now has nothing to show and finishes at once.
        ServiceLocator.getInstance().settings().setConfig(new SettingsConfig(new JSONObject("{\"inApp\":false,\"subscriptions\":false}")));
        ServiceLocator.get(PurchasePage.class).reset();
        activity = Robolectric.buildActivity(PlantsPayWallActivity.class).setup().get();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHelpScreenSaysWhenItCannotFetchItsVideoAndPlaysItOnceServed() throws Exception {
        // With no video URL in the preferences the video cannot be fetched, and the buy button
        // shows the English unavailable message.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idle();
        assertEquals("Как ухаживать за растениями", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.buy_button).performClick();
        idle();
        assertEquals("Video is temporary unavailable", latestDialogMessage());

        // The local server answers /help.mp4 with five bytes. The preference gets a pattern whose
        // {FILE} becomes the file name, and a new help screen then downloads the video and plays
        // it from its videos/help.mp4 cache path. The finally block stops the server even when an
        // assertion fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/help.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("video".getBytes());
            exchange.close();
        });
        server.start();
        try {
            AppSettings.getInstance().getPreferences().putString(DefaultVideos.URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/{FILE}");
            activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
            idle();
            activity.findViewById(R.id.buy_button).performClick();
            idle();
            String played = shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString();
            assertTrue(played, played.endsWith("videos/help.mp4"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theInfoScreenShowsTheVersionsPage() {
        // The info screen shows its version list, and the billing list holds a single item.
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.billing_recycler_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.version_list).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
