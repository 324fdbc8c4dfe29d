// Stand-in for the InMobi SDK initialisation callback (not served here).
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** @param error null when the SDK started */
    void onInitializationComplete(Error error);
}
