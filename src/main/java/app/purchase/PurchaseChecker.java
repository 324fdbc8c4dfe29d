/*
 * Callers get an Access from getAccess and ask isGranted each time a paid feature is used.
 */
package app.purchase;

/**
 * Whether a paid feature may be used. The app component answers it from the purchases held.
 */
public interface PurchaseChecker {

    Access getAccess();

    interface Access {

        /**
         * True while a purchase is held; prompt tells whether the caller would offer one.
         */
        boolean isGranted(boolean prompt);
    }
}
