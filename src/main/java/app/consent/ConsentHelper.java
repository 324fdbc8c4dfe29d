/*
 * Static hooks used by ConsentProvider: registration does nothing and every component is allowed.
 */
package app.consent;

import android.content.ComponentName;

public final class ConsentHelper {

    public static void registerListener(ConsentListener listener) {

    }

    public static boolean isComponentAllowed(ConsentListener listener, ComponentName componentName) {
        return true;
    }
}
