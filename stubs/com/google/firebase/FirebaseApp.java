// Stand-in for Firebase's app entry (Firebase is not served here): initializeApp keeps the
// options for the process and connects to nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // Each call replaces the instance here; Firebase throws if the default app already exists.
        instance = new FirebaseApp(context.getApplicationContext(), options);
        return instance;
    }
}
