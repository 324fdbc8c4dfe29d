package billing;

/**
 * Stand-in for the Play licence check, which is not served and whose server can't be reached: it
 * always refuses, so no user counts as premium.
 */
public final class License {

    public boolean isPremium() {
        return false;
    }
}
