package app.sync;

import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds a Dropbox client for use in the app.
 */
public class DropboxClientHolder {
    /**
     * Set once in the constructor. The field is final, so the client cannot be replaced later.
     */
    private final DbxClientV2 client;

    public DropboxClientHolder(DbxClientV2 client) {
        this.client = client;
    }
}
