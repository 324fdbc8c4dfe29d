package app.consent;

/**
 * The resource names this package's callers use, held in the app's one R.
 */
public final class R {
    public static final class string {
        public static final int privacy_policy = com.lorsalin.Dewdrop.R.string.privacy_policy;
        public static final int terms_conditions = com.lorsalin.Dewdrop.R.string.terms_conditions;
    }
}
