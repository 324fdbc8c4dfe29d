// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform,
// not served here).
package com.google.android.ump;

import android.content.Context;

/**
 * No consent form can be loaded or shown here, unlike the library.
 */
public class UserMessagingPlatform {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }
}
