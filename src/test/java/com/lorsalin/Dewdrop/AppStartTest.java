package com.lorsalin.Dewdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.fenlavo.alarm.core.AlarmScheduler;
import com.lorsalin.Dewdrop.presentation.App;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.ad.AdChecker;
import app.billing.AdFreePurchases2;
import app.billing.AppBase;
import app.billing.AppServices;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.paywall.PurchasePage;
import lifecycle.ActivityHelper;
import media.AppSettings;

/** The application from the manifest runs the start steps; a later start goes straight on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void forgetWorkManager() {
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    @Test
    public void applicationRunsEveryStartStep() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, ActivityHelper.getInstance().getContext());
        WorkManager.getInstance(app);
        assertSame(app, ServiceLocator.getInstance().getContext());
        assertEquals(app.getString(R.string.app_name), ServiceLocator.getAppConfig().getAppName());
        assertTrue(ServiceLocator.getInstance().getSettings() instanceof AppBase);
        assertTrue(ServiceLocator.get(AppConfig.class) != null);
        assertSame(ServiceLocator.get(AppServices.class), ServiceLocator.currentComponent());
        assertTrue(ServiceLocator.get(PurchasePage.class) instanceof AdFreePurchases2);
        assertFalse(ServiceLocator.get(AdChecker.class).isRestricted());
        assertSame(app, AlarmScheduler.getInstance().getContext());
        // An error that no stream can take any more is logged, not thrown at the caller.
        RxJavaPlugins.onError(new IllegalStateException("late"));
    }

    @Test
    public void laterStartSkipsTheUnpack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().getPreferences().putBoolean("db_exists", true);
        Activity loading = StartApp.launch();
        assertEquals(View.GONE, loading.findViewById(R.id.progress_text).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(app.getDatabasePath("rostok.db3").exists());
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }
}
