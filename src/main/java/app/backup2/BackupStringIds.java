package app.backup2;

public final class BackupStringIds {
    /**
     * Raw resource ids; they must equal the ids the build assigns.
     */
    public static final int backupMessage = 2131689474;
    public static final int backupTitle = 2131689473;
}
