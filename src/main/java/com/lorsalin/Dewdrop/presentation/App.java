package com.lorsalin.Dewdrop.presentation;

import android.app.Application;
import android.content.Context;

import startup.AppInitializer;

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
     * The initializer runs only after super has attached the base context, so it sees a fully
     * attached application.
     */
    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitializer.init(this);
    }
}
