// Stand-in for the Google Mobile Ads SDK initialisation status (play-services-ads, not served here).
package com.google.android.gms.ads.initialization;

/**
 * Holds no adapter statuses, unlike the SDK's.
 */
public class InitializationStatus {
}
