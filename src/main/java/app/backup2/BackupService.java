/*
 * Coordinates three backup destinations, Dropbox, Google Drive and a local one, through one shared
 * instance and integer service codes: 1 for every usable source, 10 for the two cloud ones, and 2,
 * 3 and 4 for local, Dropbox and Google Drive alone. A Builder fills in context, loader, settings
 * and storage and connects the sources. The sources reach storage through getInstance and
 * updateTimestamp needs settings, so the Builder has to run first. download and upload check each
 * source's readiness, start its Single and join several with Single.zip, and updateTimestamp saves
 * the time of a backup per source.
 */
package app.backup2;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import app.backup2.BackupTask.ProgressListener;
import app.backup2.BackupTask.ResultListener;
import app.backup3.BackupEntryList;
import app.backup3.BackupFile;
import app.backup3.BackupSettings;
import app.backup3.ResultHolder;

import media.AppSettings;
import media.CollectionUtils;

public class BackupService {

    /**
     * The three sources are created once with the singleton and never replaced. The Builder and
     * the setters below reconfigure these same objects.
     */
    public final DropboxBackup dropBox;
    public final GoogleDriveBackup googleDrive;
    public final LocalBackupManager localBackup;

    /**
     * These stay null until a Builder runs. BackupTask.getStorage reads storage through
     * getInstance, so it returns null before then.
     */
    private Context context;
    private ResultListener loader;

    private BackupSettings settings;

    private BackupStore storage;

    /**
     * volatile is what makes the double-checked locking in getInstance valid. Without it, another
     * thread could see the reference before the constructor's writes.
     */
    private volatile static BackupService instance = null;

    private BackupService() {
        dropBox = new DropboxBackup();
        googleDrive = new GoogleDriveBackup();
        localBackup = new LocalBackupManager();
    }

    public static BackupService getInstance() {
        // Reads the volatile field once on the common path. The second check inside the lock keeps
        // two threads from each creating an instance.
        BackupService localInstance = instance;
        if (localInstance == null) {
            synchronized (BackupService.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new BackupService();
                }
            }
        }
        return localInstance;
    }

    /**
     * Each element is the single-entry list from BackupTask.download. The combiner copies
     * entry 0 of each into one result and skips nulls.
     */
    private Single<BackupEntryList> mergeDownloads(final List<Single<BackupEntryList>> downloads) {
        // With nothing to combine, the RuntimeException is handed to Single.error instead.
        if (downloads.isEmpty()) {
            return Single.error(new RuntimeException("The backup service is disabled or data for download is empty"));
        }
        // Single.zip waits for every source and fails as soon as any one fails. A single source
        // without a backup makes BackupTask.download throw, and that fails the whole merge.
        return Single.zip(downloads, new Function<Object[], BackupEntryList>() {
            @Override
            public BackupEntryList apply(Object[] objects) {
                BackupEntryList result = new BackupEntryList();
                for (Object object : objects) {
                    if (object == null) continue;
                    BackupEntryList entries = (BackupEntryList) object;
                    // keyAt(0) is the source's backup type. Example: with local and Dropbox ready,
                    // the result holds the local files under 2 and the Dropbox files under 3.
                    result.putEntries(entries.keyAt(0), entries.valueAt(0));
                }
                return result;
            }
        });
    }

    /**
     * Readiness is checked when download is called, not when the Single is subscribed. Codes 2, 3
     * and 4 fail at once when their source is not usable, while 1 and 10 skip unusable sources and
     * fail only when none is left.
     */
    public Single<BackupEntryList> download(int service) {
        Single<BackupEntryList> observer;
        switch (service) {
            case 1: {
                // Example: if only Google Drive is ready, the list holds one Single and the result
                // has just key 4. If nothing is ready, mergeDownloads returns its error.
                List<Single<BackupEntryList>> downloads = new ArrayList<>();
                if (localBackup.isBackupAllowed()) {
                    downloads.add(localBackup.download());
                }
                if (googleDrive.isReady()) {
                    downloads.add(googleDrive.download());
                }
                if (dropBox.isReady()) {
                    downloads.add(dropBox.download());
                }
                observer = mergeDownloads(downloads);
                break;
            }
            case 2: {
                if (localBackup.isBackupAllowed()) {
                    observer = localBackup.download();
                } else {
                    observer = Single.error(new RuntimeException("The BackupSource is not configured"));
                }
                break;
            }
            case 3: {
                if (dropBox.isReady()) {
                    observer = dropBox.download();
                } else {
                    observer = Single.error(new RuntimeException("The DropBox is disabled"));
                }
                break;
            }
            case 4: {
                if (googleDrive.isReady()) {
                    observer = googleDrive.download();
                } else {
                    observer = Single.error(new RuntimeException("The Google Drive is disabled"));
                }
                break;
            }
            case 10: {
                List<Single<BackupEntryList>> downloads = new ArrayList<>();
                if (googleDrive.isReady()) {
                    downloads.add(googleDrive.download());
                }
                if (dropBox.isReady()) {
                    downloads.add(dropBox.download());
                }
                observer = mergeDownloads(downloads);
                break;
            }
            // Unknown codes fall back to Single.never(). case -1 still matches even though it comes after
            // default, because label order does not affect matching.
            default: {
                observer = Single.never();
                break;
            }
            case -1:{
                observer = Single.error(new RuntimeException("The BackupSource is not configured"));
                break;
            }
        }
        return observer;
    }

    public Context getContext() {
        return context;
    }

    public BackupStore getStorage() {
        return storage;
    }

    public ResultListener getLoader() {
        return loader;
    }

    public BackupSettings getBackupSettings() {
        return settings;
    }

    /**
     * Calls connect on all three sources. Builder.buildWithSources also calls it, after it
     * has configured each source.
     */
    public BackupService initServices() {
        dropBox.connect();
        googleDrive.connect();
        localBackup.connect();
        return this;
    }

    /**
     * Uses the same checks as download code 1, so true means that code has at least one source to
     * merge.
     */
    public boolean isAnyEnabled() {
        return localBackup.isBackupAllowed()
                || dropBox.isReady()
                || googleDrive.isReady();
    }

    /**
     * Sets the listener on all three sources, whereas buildWithSources sets it only on the sources
     * it is given.
     */
    public BackupService setProgressListener(ProgressListener listener) {
        dropBox.setCallback(listener);
        googleDrive.setCallback(listener);
        localBackup.setCallback(listener);
        return this;
    }

    /**
     * The name is stored on every source. Until this is called, each BackupTask keeps its default
     * "backupDir".
     */
    public BackupService setDirName(String dirName) {
        localBackup.setDirName(dirName);
        googleDrive.setDirName(dirName);
        dropBox.setDirName(dirName);
        return this;
    }

    /**
     * Returns the time written, or 0 for any other code, in which case nothing is saved. Codes 1
     * and 10 give every ready source the same time and save even when none is ready. Codes 2, 3
     * and 4 write without checking readiness. settings stays null until a Builder has run.
     */
    public long updateTimestamp(int service) {
        long currentTime = 0;
        switch (service) {
            case 1: {
                currentTime = System.currentTimeMillis();
                if (dropBox.isReady()) {
                    settings.setDropBoxLastTime(currentTime);
                }
                if (googleDrive.isReady()) {
                    settings.setDriveLastTime(currentTime);
                }
                if (localBackup.isBackupAllowed()) {
                    settings.setLocalLastTime(currentTime);
                }
                settings.save();
                break;
            }
            case 2: {
                currentTime = System.currentTimeMillis();
                settings.setLocalLastTime(currentTime).save();
                break;
            }
            case 3: {
                currentTime = System.currentTimeMillis();
                settings.setDropBoxLastTime(currentTime).save();
                break;
            }
            case 4: {
                currentTime = System.currentTimeMillis();
                settings.setDriveLastTime(currentTime).save();
                break;
            }
            case 10: {
                currentTime = System.currentTimeMillis();
                if (dropBox.isReady()) {
                    settings.setDropBoxLastTime(currentTime);
                }
                if (googleDrive.isReady()) {
                    settings.setDriveLastTime(currentTime);
                }
                settings.save();
                break;
            }
        }
        return currentTime;
    }

    /**
     * Entries are split by backup type key: 2 for local, 3 for Dropbox and 4 for Google Drive. A
     * source takes part only when it is usable and has files under its key, so files under the key
     * of a source that is not ready are skipped without error.
     */
    public Single<List<ResultHolder>> upload(BackupEntryList entries) {
        List<BackupFile> backupList = entries.getEntries(2);
        List<BackupFile> dropBoxBackupList = entries.getEntries(3);
        List<BackupFile> googleBackupList = entries.getEntries(4);
        final List<Single<List<ResultHolder>>> uploads = new ArrayList<>();
        if (localBackup.isBackupAllowed() && CollectionUtils.isNotEmpty(backupList)) {
            uploads.add(localBackup.prepareFiles(backupList));
        }
        if (googleDrive.isReady() && CollectionUtils.isNotEmpty(googleBackupList)) {
            uploads.add(googleDrive.uploadBackups(googleBackupList));
        }
        if (dropBox.isReady() && CollectionUtils.isNotEmpty(dropBoxBackupList)) {
            uploads.add(dropBox.uploadBackups(dropBoxBackupList));
        }
        if (uploads.isEmpty()) {
            return Single.error(new RuntimeException("The backup service is disabled or no data for upload"));
        }
        // The combined list joins each source's results in the order the Singles were added:
        // local, Google Drive, Dropbox. As with downloads, zip fails if any one upload fails.
        return Single.zip(uploads, new Function<Object[], List<ResultHolder>>() {
            @Override
            public List<ResultHolder> apply(Object[] objects) {
                List<ResultHolder> resultList = new ArrayList<>();
                for (Object object : objects) {
                    if (object == null) continue;
                    resultList.addAll((List<ResultHolder>) object);
                }
                return resultList;
            }
        });
    }

    /**
     * Service builder
     */
    public static class Builder {
        private Context context;
        private ResultListener loader;

        private BackupSettings settings;

        private BackupStore storage;
        private ProgressListener progressListener;

        private Set<String> keys;
        private File file;

        /**
         * Configures the shared singleton. A later build overwrites context, loader, settings and
         * storage for every holder of the instance. Missing settings get a fresh
         * BackupSettings.
         */
        private BackupService createInstance() {
            AppSettings.checkNotNull(context, "Context must not be null");
            AppSettings.checkNotNull(loader, "Loader must not be null");
            AppSettings.checkNotNull(storage, "DataConverter must not be null");
            if (settings == null) {
                settings = new BackupSettings();
            }
            BackupService instance = BackupService.getInstance();
            instance.context = context;
            instance.loader = loader;
            instance.settings = settings;
            instance.storage = storage;
            return instance;
        }

        /**
         * Configures all three sources: Google Drive first, then Dropbox, then local.
         * createInstance runs again inside buildWithSources with the same fields.
         */
        public BackupService build() {
            BackupService instance = createInstance();
            return buildWithSources(instance.googleDrive, instance.dropBox, instance.localBackup);
        }

        /**
         * Only the listed sources are configured. Keys, listener and directory are set before
         * connect so it sees them. Builder fields that were never set pass null, and for
         * setBackupDir that keeps getBackupDir on the storage directory.
         */
        public BackupService buildWithSources(BackupTask... sources) {
            BackupService instance = createInstance();
            // Sources not passed here keep their earlier keys, listener and directory, and this
            // call does not connect them again.
            for (BackupTask source:sources) {
                source.setKeys(keys)
                        .setCallback(progressListener)
                        .setBackupDir(file)
                        .connect();
            }
            return instance;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStorage(BackupStore storage) {
            this.storage = storage;
            return this;
        }

        public Builder setLoader(ResultListener loader) {
            this.loader = loader;
            return this;
        }
    }
}
