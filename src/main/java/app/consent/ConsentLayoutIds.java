package app.consent;

public final class ConsentLayoutIds {
    /**
     * Raw resource id; it must equal the id the build assigns.
     */
    public static final int consentLayout = 2130903048;
}
