package app.storage;

import com.dropbox.core.v2.b_2;

/**
 * Holds one client for the holder's lifetime; the final field is never reassigned.
 */
public class DropboxClientHolder {

    private final b_2 client;

    public DropboxClientHolder(b_2 client) {
        this.client = client;
    }

}
