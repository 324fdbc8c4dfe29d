/*
 * Starts an ACTION_VIEW intent for a URL from the registry's context.
 */
package links;

import android.content.Intent;
import android.net.Uri;

import app.core.ServiceLocator;

/**
 * Opens a link in the app that handles it, such as the store or a browser.
 */
public final class LinkOpener {

    private LinkOpener() {
    }

    public static void open(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // This flag is needed when starting from a context that is not an activity; if no app
        // handles the URL, startActivity throws ActivityNotFoundException, which is not caught
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ServiceLocator.getInstance().getContext().startActivity(intent);
    }
}
