// Stand-in for Firebase Analytics (Firebase is not served here): an event goes to the log only,
// and nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, String value) {
        // Firebase takes the event's parameters as a Bundle, not one string.
        Log.d("FirebaseAnalytics", name + ": " + value);
    }
}
