package app.sync;

import com.dropbox.core.v2.b_2;

/**
 * Holds a Dropbox client for use in the app.
 */
public class DropboxClientHolder {
    /**
     * Set once in the constructor. The field is final, so the client cannot be replaced later.
     */
    private final b_2 client;

    public DropboxClientHolder(b_2 client) {
        this.client = client;
    }
}
