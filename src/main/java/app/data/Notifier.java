/*
 * Every method returns its argument unchanged, so callers get the catalogue text itself. The
 * Factory ignores its key and makes a fresh Notifier each time.
 */
package app.data;

/**
 * Hands out catalogue values. It holds no cipher: every value is passed through unchanged.
 */
public class Notifier {

    public String getValue(String value) {
        return value;
    }

    public String localizeFirst(String value) {
        return value;
    }

    public String localizeSecond(String value) {
        return value;
    }

    /**
     * Makes the Notifier for a key.
     */
    public static class Factory {
        public Notifier create(DataKey key) {
            return new Notifier();
        }
    }
}
