package ui;

/**
 * The resource names this package's callers use, held in the app's one R.
 */
public final class R {
    public static final class id {
        public static final int paywall_media_view = com.lorsalin.Dewdrop.R.id.paywall_media_view;
    }
    public static final class layout {
        public static final int view_animated_paywall = com.lorsalin.Dewdrop.R.layout.view_animated_paywall;
    }
}
