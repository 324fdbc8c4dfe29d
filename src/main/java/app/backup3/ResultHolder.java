/*
 * Pairs an untyped payload with a backup file type; only the payload can be read back.
 */
package app.backup3;

public class ResultHolder {
    protected BackupFile.FileType type;
    protected Object data;

    public ResultHolder(BackupFile.FileType type, Object data) {
        this.type = type;
        this.data = data;

    }

    public Object getData() {
        return data;
    }
}
