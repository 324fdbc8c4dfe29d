// Stand-in for the Yandex Mobile Ads 4.x initialisation callback (not served here).
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
