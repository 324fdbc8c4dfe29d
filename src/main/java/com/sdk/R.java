package com.sdk;

/**
 * The resource names this package's callers use, held in the app's one R.
 */
public final class R {
    public static final class id {
        public static final int purchase_card_view = com.lorsalin.Dewdrop.R.id.purchase_card_view;
        public static final int purchases_indicator = com.lorsalin.Dewdrop.R.id.purchases_indicator;
        public static final int purchases_recycler_view = com.lorsalin.Dewdrop.R.id.purchases_recycler_view;
    }
    public static final class layout {
        public static final int sdk_purchase_donate_layout = com.lorsalin.Dewdrop.R.layout.sdk_purchase_donate_layout;
        public static final int sdk_purchase_layout = com.lorsalin.Dewdrop.R.layout.sdk_purchase_layout;
        public static final int sdk_purchases_view = com.lorsalin.Dewdrop.R.layout.sdk_purchases_view;
    }
}
