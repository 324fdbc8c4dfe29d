/*
 * Keeps a single Dropbox API client passed in at construction.
 */
package app.storage;

import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientHolder {

    private final DbxClientV2 client;

    public DropboxClientHolder(DbxClientV2 client) {
        this.client = client;
    }

}
