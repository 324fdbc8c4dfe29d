/*
 * Maps an int key to a list of backup files; putEntries returns the same list, so several puts can
 * be chained.
 */
package app.backup3;

import android.util.SparseArray;

import java.util.List;

public class BackupEntryList extends SparseArray<List<BackupFile>> {


    public BackupEntryList putEntries(int key, List<BackupFile> entries) {
        put(key, entries);
        return this;
    }

    public List<BackupFile> getEntries(int key) {
        return get(key);
    }


}
