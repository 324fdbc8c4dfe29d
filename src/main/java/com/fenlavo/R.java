package com.fenlavo;

/**
 * The resource names this package's callers use, held in the app's one R.
 */
public final class R {
    public static final class id {
        public static final int banner_ads = com.lorsalin.Dewdrop.R.id.banner_ads;
        public static final int paywall_close = com.lorsalin.Dewdrop.R.id.paywall_close;
        public static final int paywall_purchase_view = com.lorsalin.Dewdrop.R.id.paywall_purchase_view;
    }
    public static final class layout {
        public static final int activity_paywall = com.lorsalin.Dewdrop.R.layout.activity_paywall;
    }
    public static final class string {
        public static final int paywall_message = com.lorsalin.Dewdrop.R.string.paywall_message;
    }
}
