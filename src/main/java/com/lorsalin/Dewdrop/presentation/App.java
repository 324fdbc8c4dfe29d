package com.lorsalin.Dewdrop.presentation;

import android.app.Application;

import com.lorsalin.Dewdrop.helper.AppInitializer;

public class App extends Application {

    private static boolean active = false;

    public static void deactivate() {
        active = false;
    }

    public static void activate() {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * The initializer runs once the application is created: WorkManager reads the application
     * context, which is not set yet while the base context is attached.
     */
    @Override public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
    }
}
