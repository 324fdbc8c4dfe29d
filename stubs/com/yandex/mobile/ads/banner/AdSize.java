// Stand-in for the Yandex Mobile Ads 4.x banner size (not served here). Sizes are in dp.
package com.yandex.mobile.ads.banner;

public class AdSize {

    public static final AdSize BANNER_320x50 = new AdSize(320, 50);
    public static final AdSize BANNER_320x100 = new AdSize(320, 100);
    public static final AdSize BANNER_300x250 = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as the given width that sticks to the screen edge, 50 dp high. */
    public static AdSize stickySize(int width) {
        // Fixed at 50 dp here; the SDK picks the height from the width and the screen.
        return new AdSize(width, 50);
    }
}
