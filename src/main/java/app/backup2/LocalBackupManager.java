/*
 * Stores backup files in a local backup directory and reads them back, keeping the local-backup
 * enabled flag in the shared settings of BackupService. prepareFile writes or copies one
 * BackupFile into the directory from getBackupDir, and prepareFiles runs it over a list, turning
 * each failure into an ERROR result. listEntries lists the directory, keeps the names that
 * isIncluded accepts and rebuilds each BackupFile, decrypting and decompressing as its name
 * requires. requestPermission, onPermissionResult, connect and disableBackup update the enabled
 * flag and report to the listener.
 */
package app.backup2;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.backup3.BackupFile;
import app.backup3.ResultHolder;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import media.StorageUtils;

public class LocalBackupManager extends BackupTask {
    /**
     * Used as getFileName and as the directory name when getDirName is empty.
     */
    private final String folderName = "LocalBackup";
    /**
     * Passed to the system permission prompt; onPermissionResult ignores any other code.
     */
    private final int requestCode = 432;

    /**
     * While false, isBackupAllowed skips the permission check and requestPermission reports
     * success without showing the system prompt.
     */
    @Deprecated
    private boolean requiresPermission = false;

    /**
     * Persists the enabled flag before calling back, so the listener sees true with the last local
     * backup time and no error.
     */
    private void reportSuccess() {
        final ProgressListener callback = getCallback();
        BackupService.getInstance().getBackupSettings().setSdCardEnabled(true).save();

        if (callback != null) {
            long timestamp = BackupService.getInstance().getBackupSettings().getLocalLastTime();
            callback.onProgress(getBackupType(), true, timestamp,null);
        }
    }

    /**
     * The name is matched with contains, not a suffix test, and the checks run in the order JSON,
     * ZIP, AES_ZIP, so the first match decides the type. AES_ZIP content is decrypted and then
     * decompressed. Names that match none are wrapped as FILE without being read. An IOException
     * from the storage reads propagates to the caller.
     */
    private BackupFile readBackupEntry(File file) throws IOException {
        String fileName = file.getName();
        BackupFile result;

        if (fileName.contains(BackupFile.FileType.JSON.getExtension())) {
            String content = getStorage().readFromFile(file);
            result = new BackupFile(fileName, content, BackupFile.FileType.JSON);
        }
        else if (fileName.contains(BackupFile.FileType.ZIP.getExtension())) {
            String content = getStorage().readFromFile(file);
            String zipContent = getStorage().decompress(content);
            result = new BackupFile(fileName, zipContent, BackupFile.FileType.ZIP);
        } else if (fileName.contains(BackupFile.FileType.AES_ZIP.getExtension())) {
            String content = getStorage().readFromFile(file);
            String aesContent = getStorage().decrypt(content);
            String zipContent = getStorage().decompress(aesContent);
            result = new BackupFile(fileName, zipContent, BackupFile.FileType.AES_ZIP);
        } else {
            result = new BackupFile(file, BackupFile.FileType.FILE);
        }

        return result;
    }

    private File[] listBackupFiles() {
        final File file = getBackupDir();
        // listFiles returns null when the directory does not exist, is not a directory or cannot
        // be read; that lists no entries.
        File[] files = file.listFiles();
        return files != null ? files : new File[0];
    }

    @Override
    public int getBackupType() {
        return 2;
    }

    /**
     * Creates the file for the specific task
     *
     * @param backupFile the wrapper, containing content
     * @return a single emitting the created file with added content
     */
    public Single<ResultHolder> prepareFile(final BackupFile backupFile) {
        // Nothing is written when the emitter is already disposed. Success needs the target file
        // to exist after the step, so a FILE whose source is missing ends with the "File is not
        // created" error.
        return Single.create(new SingleOnSubscribe<ResultHolder>() {
            @Override
            public void subscribe(SingleEmitter<ResultHolder> emitter) {
                try {
                    if (!emitter.isDisposed()) {
                        File fileToEdit = null;
                        File localFile = getBackupDir();
                        String targetFileName = backupFile.getFullName();

                        switch (backupFile.getType()) {
                            // JSON, ZIP and AES_ZIP each save a different string form of the
                            // wrapper under getFullName in the backup directory.
                            case JSON:
                                fileToEdit = new File(localFile, targetFileName);
                                String jsonContent = backupFile.getContent();
                                getStorage().saveToFile(fileToEdit, jsonContent);
                                break;
                            case ZIP:
                                fileToEdit = new File(localFile, targetFileName);
                                String zipContent = backupFile.getZipContent();
                                getStorage().saveToFile(fileToEdit, zipContent);
                                break;
                            case AES_ZIP:
                                fileToEdit = new File(localFile, targetFileName);
                                String aesContent = backupFile.getAesZipContent();
                                getStorage().saveToFile(fileToEdit, aesContent);
                                break;
                            case FILE:
                                File fileFrom = backupFile.getFile();
                                String fileFromPath = fileFrom.getAbsolutePath();
                                String fileToPath = localFile.getAbsolutePath() + File.separator + targetFileName;

                                // Paths are compared ignoring case. When the source already sits
                                // at the target path it is returned as is, without copying.
                                if (fileFromPath.equalsIgnoreCase(fileToPath)) {
                                    fileToEdit = fileFrom;
                                } else if (fileFrom.exists()) {
                                    String destPath = localFile.getAbsolutePath();
                                    getStorage().copyFile(fileFromPath, destPath, targetFileName);
                                    fileToEdit = new File(fileToPath);
                                }
                                break;
                            // Reached for a type without a case here, such as ERROR, which ends
                            // with an error and writes nothing.
                            default:
                                emitter.tryOnError(new RuntimeException("The type of FileBox is not configured"));
                                return;
                        }

                        if (fileToEdit != null && fileToEdit.exists()) {
                            emitter.onSuccess(new ResultHolder(backupFile.getType(), fileToEdit));
                        } else {
                            emitter.tryOnError(new RuntimeException("File is not created"));
                        }

                    }
                } catch (Throwable throwable) {
                    emitter.onError(throwable);
                }
            }
        });
    }

    /**
     * Creates the files specific for the current task.
     * A file that fails gives an ERROR entry, and the others are still created.
     *
     * @param fileBoxes the list of wrappers, containing content
     * @return the list of created files
     */
    public Single<List<ResultHolder>> prepareFiles(final List<BackupFile> fileBoxes) {
        // onErrorReturn inside flatMap turns each failed file into an ERROR holder so the
        // remaining files still run. The outer onErrorResumeNext catches any error that still
        // reaches the stream and appends one ERROR holder after the results already emitted. An
        // empty input list gives an empty result list.
        return Observable.fromIterable(fileBoxes)
                .flatMap(new Function<BackupFile, Observable<ResultHolder>>() {
                    @Override
                    public Observable<ResultHolder> apply(BackupFile root) {
                        return prepareFile(root).onErrorReturn(new Function<Throwable, ResultHolder>() {
                            @Override
                            public ResultHolder apply(Throwable throwable) {
                                return new ResultHolder(BackupFile.FileType.ERROR, throwable);
                            }
                        }).toObservable();
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ResultHolder>>() {
                    @Override
                    public ObservableSource<? extends ResultHolder> apply(Throwable throwable) {
                        return Observable.just(new ResultHolder(BackupFile.FileType.ERROR, throwable));
                    }
                })
                .toList();
    }

    /**
     * Lists all files included in local backup share.
     *
     * @return all relevant backup entries.
     */
    @Override
    public Single<List<BackupFile>> loadEntries() {
        // An IOException while reading any entry fails the whole Single instead of skipping that
        // file.
        return listEntries().toList();
    }

    /**
     * Returns the backup directory, resolving it on first use.
     *
     * @return the backup directory.
     */
    @Override
    public File getBackupDir() {
        // Resolved once and cached in backupDir. Later changes to the directory name have no
        // effect.
        if (backupDir == null) {
            // Example: an empty getDirName falls back to getFileName, so the directory is resolved
            // for "LocalBackup".
            String dirName = getDirName();
            String fileName = getFileName();

            if (TextUtils.isEmpty(dirName)) {
                dirName = fileName;
            }

            backupDir = getStorage().getBackupDir(dirName);
        }

        return backupDir;
    }

    @Override
    public void connect() {
        // Connecting needs no setup here; it only reports the current enabled state to the
        // listener.
        notifyResult();
    }

    @Override
    public String getFileName() {
        return folderName;
    }

    /**
     * Reports isBackupAllowed rather than a fixed true, so a disabled backup reaches the listener
     * as false with a null error.
     */
    protected void notifyResult() {
        if (getCallback() != null) {
            long timestamp = BackupService.getInstance().getBackupSettings().getLocalLastTime();
            getCallback().onProgress(getBackupType(), isBackupAllowed(), timestamp,null);
        }
    }

    /**
     * Retrieve all backup files of the local share.
     *
     * @return stream of the backup entries.
     */
    public Observable<BackupFile> listEntries() {
        // Filtering on the name happens before any file is read, so excluded files are never
        // opened.
        return Observable.fromArray(listBackupFiles())
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File entry) {
                        String fileName = entry.getName();
                        return isIncluded(fileName);
                    }
                })
                .map(new Function<File, BackupFile>() {
                    @Override
                    public BackupFile apply(File entry) throws IOException {
                        return readBackupEntry(entry);
                    }
                });
    }

    /**
     * Both the enabled flag from settings and, when required, the write permission must hold.
     */
    public boolean isBackupAllowed() {
        boolean isAvailable = BackupService.getInstance().getBackupSettings().isSdCardEnabled();
        boolean isPermitted = !requiresPermission;

        if (requiresPermission) {
            isPermitted = StorageUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return isAvailable && isPermitted;
    }

    public void requestPermission(Activity activity) {
        // Below Android M, or with a null or finishing activity, the flag is enabled and saved but
        // the listener is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null && !activity.isFinishing()) {
            boolean permission = StorageUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission) {
                reportSuccess();
            } else {
                if (requiresPermission) {
                    // The outcome arrives later through onPermissionResult with the same
                    // requestCode.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                } else {
                    reportSuccess();
                }
            }
        } else {
            BackupService.getInstance().getBackupSettings().setSdCardEnabled(true).save();
        }
    }

    public void disableBackup() {
        // Only the saved flag changes; the listener is not notified.
        BackupService.getInstance().getBackupSettings().setSdCardEnabled(false).save();
    }

    /**
     * Returns this for chaining, and a requestCode other than 432 changes nothing.
     */
    public LocalBackupManager onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // Only the first grant result is checked. An empty array counts as denied and reports
            // false with an error.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                reportSuccess();
            } else {
                ProgressListener callback = getCallback();

                if (callback != null) {
                    long timestamp = BackupService.getInstance().getBackupSettings().getLocalLastTime();
                    Throwable error = new RuntimeException("Write external storage permission hasn't been granted");
                    callback.onProgress(getBackupType(), false, timestamp, error);
                }
            }
        }

        return this;
    }

    @Override
    public LocalBackupManager setCallback(ProgressListener callback) {
        super.setCallback(callback);
        return this;
    }
}
