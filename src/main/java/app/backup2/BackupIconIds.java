package app.backup2;

public final class BackupIconIds {
    /**
     * Raw resource id; it must equal the id the build assigns.
     */
    public static final int backupIcon = 2131493037;
}
