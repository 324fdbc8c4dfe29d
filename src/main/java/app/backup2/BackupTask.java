package app.backup2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import org.json.JSONException;

import app.backup3.BackupEntryList;
import app.backup3.BackupFile;
import app.backup3.ResultHolder;

import media.CollectionUtils;
import media.StringUtils;

/**
 * Base for one backup destination. Subclasses supply the file name, backup type, entry loading and
 * connect. The setters return this so calls can be chained.
 */
public abstract class BackupTask {

    protected File backupDir;
    protected ProgressListener callback;
    protected Boolean enabled = null;

    private Set<String> keys;

    private String dirName = "backupDir";

    public abstract String getFileName();

    public abstract int getBackupType();

    public abstract Single<List<BackupFile>> loadEntries();

    protected abstract void connect();

    /**
     * The result holds a single entry keyed by getBackupType(). BackupService.mergeDownloads reads
     * only index 0 of each, and upload looks entries up by the keys 2, 3 and 4. A source that
     * holds no backup fails, so that the restore reports it.
     */
    public Single<BackupEntryList> download() {
        return loadEntries().map(new Function<List<BackupFile>, BackupEntryList>() {
            @Override
            public BackupEntryList apply(List<BackupFile> files) {
                if (files.isEmpty()) throw new RuntimeException("Резервная копия не найдена");
                return new BackupEntryList().putEntries(getBackupType(), files);
            }
        });
    }

    /**
     * A directory given to setBackupDir takes precedence. A null one leaves backupDir unset, so
     * the storage directory is used instead.
     */
    public File getBackupDir() {
        if (backupDir == null) {
            String name = getFileName();
            backupDir = getStorage().getBackupDir(name);
        }
        return backupDir;
    }

    protected ProgressListener getCallback() {
        return callback;
    }

    /**
     * Returns null until BackupService.Builder has set the storage.
     */
    protected BackupStore getStorage() {
        return BackupService.getInstance().getStorage();
    }

    public String getDirName() {
        return dirName;
    }

    /**
     * A null stream gives null. Line terminators are dropped, so "a\nb" comes back as "ab". Both
     * the reader and the stream are closed.
     */
    protected String readStream(InputStream stream) throws IOException {
        if (stream == null) return null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuffer text = new StringBuffer();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } finally {
            reader.close();
            stream.close();
        }
        return text.toString();
    }

    /**
     * A null or empty key set includes everything, and a null or empty key is always included.
     */
    public boolean isIncluded(String key) {
        return !CollectionUtils.isNotEmpty(keys)
                || !StringUtils.isNotEmpty(key)
                || keys.contains(key);
    }

    public BackupTask setBackupDir(File dir) {
        // mkdir creates only the last path element, and its result is not checked.
        if (dir != null && !dir.exists()) {
            dir.mkdir();
        }
        this.backupDir = dir;
        return this;
    }

    public BackupTask setKeys(Set<String> keys) {
        this.keys = keys;
        return this;
    }

    public BackupTask setCallback(ProgressListener callback) {
        this.callback = callback;
        return this;
    }

    public BackupTask setDirName(String dirName) {
        this.dirName = dirName;
        return this;
    }

    public interface ProgressListener {
        void onProgress(int backupType, boolean ready, long lastBackupTime, Throwable error);
    }

    public interface ResultListener {
        BackupEntryList collectEntries(int backupType) throws JSONException;
        void onRestored(BackupEntryList result, int backupType) throws IllegalAccessException, InstantiationException, JSONException;
        void onError(Throwable error, int backupType);

        void onUploaded(List<ResultHolder> results, int backupType);
    }
}
