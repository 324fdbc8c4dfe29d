/*
 * Static text helpers. The resource lookups go through the context that ActivityHelper holds, so
 * they depend on that helper holding one. The view setters put plain or HTML text into a TextView.
 */
package media;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.text.HtmlCompat;

import lifecycle.ActivityHelper;

/**
 * Strings from resources, resolved through the application context that ActivityHelper holds,
 * and small text helpers.
 */
public final class StringUtils {

    public static String getString(@StringRes int id) {
        return ActivityHelper.getInstance().getContext().getString(id);
    }

    public static String format(@StringRes int id, Object... args) {
        // args fill the format placeholders of the resource as String.format would: a resource
        // "%1$d items" given 3 gives "3 items".
        return ActivityHelper.getInstance().getContext().getString(id, args);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Prices longer than 8 characters count as long.
     */
    public static boolean isLong(CharSequence text) {
        // Exactly eight characters is not long: "12,345.9" gives false and "12,345.99" gives true.
        // Null gives false.
        return text != null && text.length() > 8;
    }

    /**
     * Does nothing for a null view.
     */
    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Links in the HTML respond to taps only when the caller sets a LinkMovementMethod.
     */
    public static void setHtmlText(TextView view, String html) {
        // Legacy mode separates block elements, such as paragraphs, with blank lines.
        view.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
