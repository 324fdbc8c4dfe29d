/*
 * Decides when to show the rating and review prompts and records the user's answers in the app
 * preferences. resolve reads the time of the last prompt, stamps it on the first call and picks a
 * prompt from the handled and reviewed flags. The mark and postpone methods record what the user
 * did, and skipUpdate stores the version set by configure.
 */
package app.campaign;

import app.core.ServiceLocator;
import media.AppSettings;

import java.util.concurrent.TimeUnit;

/**
 * The rate, review and update prompts: when to ask, and what the user answered. Kept in the app's
 * preferences.
 */
public class PromptManager {

    private static final String KEY_ASKED = "prompt_asked";
    private static final String KEY_HANDLED = "prompt_handled";
    private static final String KEY_REVIEWED = "prompt_reviewed";
    private static final String KEY_SKIPPED = "prompt_skipped_version";

    /**
     * The least time between two prompts, and from the first run to the first prompt.
     */
    private static final long INTERVAL = TimeUnit.DAYS.toMillis(3);

    /**
     * skipUpdate stores this value; before configure is called it is 0, the same value
     * getSkippedVersion returns when nothing is stored.
     */
    private int appVersion;

    private AppSettings.Prefs prefs() {
        return AppSettings.getInstance().getPreferences();
    }

    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + ServiceLocator.getInstance().getContext().getPackageName();
    }

    /**
     * The store's version, as the settings give it; skipUpdate skips this one.
     */
    public void configure(int appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 1 asks for a rating, 2 for an in-app review, 0 for nothing. Nothing while forVideo is false
     * or within INTERVAL of the last prompt; asking counts as a prompt.
     */
    public int resolve(boolean forVideo) {
        final long now = System.currentTimeMillis();
        final long asked = prefs().getLong(KEY_ASKED, 0);
        // The first call only records the time, so the earliest prompt comes INTERVAL after it,
        // even if that call had forVideo false.
        if (asked == 0) {
            prefs().putLong(KEY_ASKED, now);
        }
        if (!forVideo || asked == 0 || now - asked < INTERVAL) {
            return 0;
        }
        // Example: three days after the stamp with nothing handled gives 1; after
        // markPromptHandled but not markReviewed it gives 2. With both set it gives 0 and leaves
        // the stamp alone, so later calls keep returning 0.
        final int prompt = !prefs().getBoolean(KEY_HANDLED, false) ? 1 : prefs().getBoolean(KEY_REVIEWED, false) ? 0 : 2;
        if (prompt != 0) {
            prefs().putLong(KEY_ASKED, now);
        }
        return prompt;
    }

    public void postponePrompt() {
        prefs().putLong(KEY_ASKED, System.currentTimeMillis());
    }

    public void markPromptHandled() {
        prefs().putBoolean(KEY_HANDLED, true);
    }

    public void markReviewed() {
        prefs().putBoolean(KEY_REVIEWED, true);
    }

    public void skipUpdate() {
        prefs().putLong(KEY_SKIPPED, appVersion);
    }

    public long getSkippedVersion() {
        return prefs().getLong(KEY_SKIPPED, 0);
    }
}
