// Stand-in for the AppLovin SDK 11.x configuration handed to the init callback (not served here).
package com.applovin.sdk;

/**
 * Holds no values, unlike the SDK's configuration.
 */
public class AppLovinSdkConfiguration {
}
