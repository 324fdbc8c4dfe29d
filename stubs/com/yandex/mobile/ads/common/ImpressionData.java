// Stand-in for the Yandex Mobile Ads 4.x impression data (not served here); no impression happens.
package com.yandex.mobile.ads.common;

/**
 * No raw data can be read here, unlike the SDK's.
 */
public interface ImpressionData {
}
