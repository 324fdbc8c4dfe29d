// Stand-in for the InMobi SDK entry point (com.inmobi.monetization:inmobi-ads, not served here).
// It reports itself initialised; it shows no ads.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class InMobiSdk {

    private InMobiSdk() {
    }

    /** Completes at once with no error; the listener is called on the main looper, as the SDK calls it. */
    public static void init(Context context, String accountId, JSONObject consent, final SdkInitializationListener listener) {
        // The account id and consent are ignored here; the SDK reports an Error for a bad id.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }
}
