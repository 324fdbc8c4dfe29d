/*
 * Backs up and restores BackupFile entries through the Dropbox API v2 client. Uploads write each
 * entry under the configured folder in overwrite mode, appending the type's extension to the name
 * for JSON, ZIP and AES_ZIP entries. Restores list that folder, keep the included file entries,
 * and turn each one into a BackupFile: text content is decompressed, or decrypted and then
 * decompressed, according to its type, and any other file is downloaded into the backup directory.
 * The client is built once by connect through initClient and dropped by signOut, and every remote
 * call goes through getClient, which fails while no client exists. Remote operations pass their
 * errors to AuthErrorHandler, which signs out and reconnects when the token is rejected.
 */
package app.backup2;

import android.text.TextUtils;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.http.OkHttp3Requestor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.backup3.BackupFile;
import app.backup3.BackupSettings;
import app.backup3.ResultHolder;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import media.AppSettings;
import media.CollectionUtils;
import standin.DropboxServer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

/**
 * Connection state lives in the client field alone: null means not connected, and isReady also
 * needs the library on the classpath and a saved token.
 */
public class DropboxBackup extends BackupTask {

    /**
     * Returned by getFileName.
     */
    private final String backupName = "DropBoxBackup";
    /**
     * Built by initClient and cleared by signOut; remote calls read it only through getClient, so
     * a missing client shows up as IllegalStateException.
     */
    private DbxClientV2 client;

    /**
     * Turns one listing entry into a BackupFile. The first extension found anywhere in the name
     * decides the type, checked in the order JSON, ZIP, AES_ZIP. A name with none of them is
     * downloaded to disk as a FILE entry. A null entry fails at once without touching the network;
     * everything else runs only on subscription.
     */
    private Single<BackupFile> toBackupEntry(final Metadata metaData) {
        if (metaData == null) {
            return Single.error(new RuntimeException("Metadata should not be null"));
        }

        return Single.create(new SingleOnSubscribe<BackupFile>() {
            @Override
            public void subscribe(SingleEmitter<BackupFile> emitter) {
                BackupFile backupFile = null;
                try {
                    // A disposed subscriber gets no signal, and no download starts.
                    if (emitter.isDisposed()) {
                        return;
                    }
                    // Entries that are not FileMetadata, such as folders, leave backupFile null
                    // and end in the error below; loadBackups filters them out before calling
                    // here.
                    if (metaData instanceof FileMetadata) {
                        FileMetadata fileMetadata = (FileMetadata) metaData;
                        String name = fileMetadata.getName();

                        BackupFile.FileType type = BackupFile.FileType.JSON;
                        // This uses contains rather than endsWith, so a name that carries the
                        // extension anywhere matches.
                        if (name.contains(type.getExtension())) {
                            String str = readFileContent(fileMetadata);
                            backupFile = new BackupFile(name, str, type);
                        } else {
                            type = BackupFile.FileType.ZIP;
                            if (name.contains(type.getExtension())) {
                                String enc = readFileContent(fileMetadata);
                                // ZIP content is stored compressed, so it is decompressed before
                                // the entry is built.
                                String zip = getStorage().decompress(enc);
                                backupFile = new BackupFile(name, zip, type);
                            } else {
                                type = BackupFile.FileType.AES_ZIP;
                                if (name.contains(type.getExtension())) {
                                    String crypt = readFileContent(fileMetadata);
                                    // AES_ZIP is undone in the reverse order of its making:
                                    // decrypt first, then decompress.
                                    String enc = getStorage().decrypt(crypt);
                                    String zip = getStorage().decompress(enc);
                                    backupFile = new BackupFile(name, zip, type);
                                } else {
                                    // Any other file is written to the backup directory instead of
                                    // being held in memory as a string.
                                    File file = downloadFile(fileMetadata);
                                    backupFile = new BackupFile(file, BackupFile.FileType.FILE);
                                }
                            }
                        }
                    }

                    if (backupFile == null) {
                        emitter.onError(new RuntimeException("FileBox is not downloaded"));
                    } else {
                        emitter.onSuccess(backupFile);
                    }
                } catch (Throwable error) {
                    // Any failure, including IllegalStateException from getClient when there is no
                    // connection, goes to the subscriber; doOnError then hands it to
                    // AuthErrorHandler.
                    emitter.onError(error);
                }
            }
        }).doOnError(new AuthErrorHandler());
    }

    /**
     * Stores the exact listed revision, not whatever is newest, in the backup directory under the
     * remote name; an existing local file with that name is truncated and overwritten.
     */
    private File downloadFile(FileMetadata fileMetadata)
            throws DbxException, IOException {
        // make connection to Dropbox API and download file data
        File file = new File(getBackupDir(), localFileName(fileMetadata.getName()));
        // The output stream is closed whether or not the download throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            getClient().files().download(fileMetadata.getPathLower(), fileMetadata.getRev()).download(fos);
        }

        return file;
    }

    /**
     * Accepts only a bare file name, so the file is written directly inside the backup directory.
     * For example, notes.txt passes, while sub/notes.txt, ..\x, . and the empty name throw
     * IOException before any file is created.
     */
    private static String localFileName(String name) throws IOException {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || !new File(name).getName().equals(name)) {
            throw new IOException("Invalid file name: " + name);
        }
        return name;
    }

    /**
     * Lists the backup folder, or the account root when dirName is null or empty, because the API
     * names the root with the empty path; for example, backups becomes /backups.
     */
    private Single<ListFolderResult> listFolder(final String dirName) {
        return Single.create(new SingleOnSubscribe<ListFolderResult>() {
            @Override
            public void subscribe(SingleEmitter<ListFolderResult> emitter) {
                try {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    String name = TextUtils.isEmpty(dirName) ?
                            "" : File.separator + dirName;
                    ListFolderResult list = getClient().files().listFolder(name);

                    emitter.onSuccess(list);
                } catch (Throwable error) {
                    emitter.onError(error);
                }
            }
        }).doOnError(new AuthErrorHandler());
    }

    /**
     * Downloads the listed revision and reads the whole body into one string through readStream.
     */
    private String readFileContent(FileMetadata fileMetadata) throws DbxException, IOException {
        return readStream(getClient().files().download(fileMetadata.getPathLower(), fileMetadata.getRev()).getInputStream());
    }

    /**
     * Builds the client only once. When a client already exists, the given token is not used and
     * only the current readiness is reported.
     */
    private void initClient(String accessToken) {
        if (client == null) {
            // Create Dropbox client
            // The local replacement server stands in for Dropbox when the "dewdrop.dropbox.dir"
            // setting names its folder.
            String localDir = System.getProperty("dewdrop.dropbox.dir");
            DbxRequestConfig config = DbxRequestConfig.newBuilder("example-client")
                    .withHttpRequestor(localDir != null ? new DropboxServer(new File(localDir))
                            : new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            client = new DbxClientV2(config, accessToken);
            // Reports ready, or reports not ready with an error if the library or token check
            // fails.
            reportResult();
        } else if (getCallback() != null) {
            // This is the same status report as reportResult, except that a not-ready state
            // carries no error.
            long time = BackupService.getInstance().getBackupSettings().getDropBoxLastTime();
            if (isReady()) {
                getCallback().onProgress(getBackupType(), true, time, null);
            } else {
                getCallback().onProgress(getBackupType(), false, time, null);
            }
        }
    }

    /**
     * Checks for the class only on the first call and caches the answer in enabled; without the
     * library, connect returns early and isReady stays false.
     */
    public boolean isDropboxAvailable() {
        if (enabled == null) {
            enabled = AppSettings.isClassAvailable("com.dropbox.core.v2.DbxClientV2");
        }
        return enabled;
    }

    /**
     * All three must hold: the library is present, a token is saved and the client is built. After
     * signOut, the last two are false.
     */
    public boolean isReady() {
        return isDropboxAvailable() &&
                BackupService.getInstance().getBackupSettings().hasDropboxToken() && client != null;
    }

    /**
     * Starts the Dropbox sign-in flow; connect later picks up the resulting token through
     * Auth.getOAuth2Token.
     */
    public void startOAuth(String appKey) {
        Auth.startOAuth2Authentication(BackupService.getInstance().getContext(), appKey);
    }

    /**
     * Clears and saves the stored token, then drops the client, so remote calls fail in getClient
     * until connect runs again.
     */
    public void signOut() {
        BackupService.getInstance().getBackupSettings()
                .clearDropboxToken().save();
        client = null;
    }

    /**
     * Opens a stream for the entry's type, builds the remote path and uploads in overwrite mode,
     * so uploading the same name again replaces the remote file. FILE entries keep their name, and
     * the other types get the type's extension appended.
     */
    public Single<ResultHolder> uploadFile(final BackupFile backupFile) {
        return Single.create(new SingleOnSubscribe<ResultHolder>() {
            @Override
            public void subscribe(SingleEmitter<ResultHolder> emitter) {
                try {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    InputStream fis = null;
                    String name = backupFile.getName();
                    BackupFile.FileType type = backupFile.getType();
                    switch (type) {
                        case FILE:
                            fis = backupFile.openFileStream();
                            break;
                        case JSON:
                            fis = backupFile.openContentStream();
                            name = name + type.getExtension();
                            break;
                        case ZIP:
                            fis = backupFile.openZipStream();
                            name = name + type.getExtension();
                            break;
                        case AES_ZIP:
                            fis = backupFile.openAesZipStream();
                            name = name + type.getExtension();
                            break;
                        default:
                            break;
                    }

                    // A type not handled above, such as ERROR, leaves fis null and fails without
                    // contacting Dropbox.
                    if (fis == null) {
                        emitter.onError(new RuntimeException("The type of FileBox is not configured"));
                        return;
                    }

                    //prepend folder name
                    String dirName = getDirName();
                    // Paths begin with a separator. With dirName backups and a JSON entry named
                    // notes, the path is /backups/notes followed by the JSON extension; with no
                    // dirName, it is /notes plus the extension.
                    if (TextUtils.isEmpty(dirName)) {
                        name = File.separator + name;
                    } else {
                        name = File.separator + dirName + File.separator + name;
                    }

                    // The stream is closed when the upload ends or fails.
                    FileMetadata metadata;
                    try (InputStream in = fis) {
                        metadata = getClient().files()
                                .uploadBuilder(name)
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(in);
                    }

                    // The holder keeps the entry's type and the metadata Dropbox returned.
                    emitter.onSuccess(new ResultHolder(backupFile.getType(), metadata));
                } catch (Throwable error) {
                    emitter.onError(error);
                }
            }
        }).doOnError(new AuthErrorHandler());
    }

    /**
     * Each failed upload becomes a ResultHolder of type ERROR that carries the throwable, and the
     * other uploads still run; the handler at the end takes any other failure the same way.
     */
    public Single<List<ResultHolder>> uploadBackups(final List<BackupFile> backupFiles) {
        // No scheduler is set here, and each Single does its work when it is subscribed, so the
        // uploads run one after another on the subscribing thread; toList gathers one holder per
        // file.
        return Observable.fromIterable(backupFiles)
                .flatMap(new Function<BackupFile, Observable<ResultHolder>>() {
                    @Override
                    public Observable<ResultHolder> apply(BackupFile backupFile)
                            throws Exception {
                        return uploadFile(backupFile).onErrorReturn(new Function<Throwable, ResultHolder>() {
                            @Override
                            public ResultHolder apply(Throwable throwable) {
                                return new ResultHolder(BackupFile.FileType.ERROR, throwable);
                            }
                        }).toObservable();
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ResultHolder>>() {
                    @Override
                    public ObservableSource<? extends ResultHolder> apply(Throwable throwable)
                            throws Exception {
                        return Observable.just(new ResultHolder(BackupFile.FileType.ERROR, throwable));
                    }
                }).toList();
    }

    @Override
    public Single<List<BackupFile>> loadEntries() {
        // Collects every restored entry; one failed entry, or an empty folder, fails the whole
        // list.
        return loadBackups().toList();
    }

    @Override
    public void connect() {
        if (!isDropboxAvailable()) {
            return;
        }
        BackupSettings settings = BackupService.getInstance().getBackupSettings();

        // A stored token is used directly. Otherwise Auth.getOAuth2Token() is asked: a non-null result is saved
        // before the client is built, and null reports a not-ready status without an error.
        String accessToken = settings.getDropboxAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                settings.setDropboxAccessToken(accessToken).save();
                initClient(accessToken);
            } else {
                if (getCallback() != null) {
                    long time = BackupService.getInstance().getBackupSettings().getDropBoxLastTime();
                    getCallback().onProgress(getBackupType(), false, time, null);
                }
            }
        } else {
            initClient(accessToken);
        }
    }

    /**
     * Called after a new client is built; a not-ready state carries an error so the callback can
     * show it.
     */
    protected void reportResult() {
        if (getCallback() != null) {
            long time = BackupService.getInstance().getBackupSettings().getDropBoxLastTime();
            if (isReady()) {
                getCallback().onProgress(getBackupType(), true, time, null);
            } else {
                getCallback().onProgress(getBackupType(), false, time,
                        new RuntimeException("DropBox accessToken is empty"));
            }
        }
    }

    /**
     * Lists the backup folder, keeps the included file entries and restores each one. An empty or
     * null listing becomes an error instead of an empty stream, and one failed entry ends the
     * stream with its error.
     */
    public Observable<BackupFile> loadBackups() {
        return listFolder(getDirName())
                .toObservable()
                .flatMap(new Function<ListFolderResult, Observable<Metadata>>() {
                    @Override
                    public Observable<Metadata> apply(ListFolderResult result) throws Exception {
                        if (result != null && CollectionUtils.isNotEmpty(result.getEntries())) {
                            return Observable.fromIterable(result.getEntries());
                        } else {
                            return Observable.error(new RuntimeException("FileBox list is empty"));
                        }
                    }
                })
                .filter(new Predicate<Metadata>() {
                    @Override
                    public boolean test(Metadata entry) throws Exception {
                        // Folders and other non-file entries are dropped here, so toBackupEntry
                        // only receives FileMetadata.
                        boolean file = entry instanceof FileMetadata;
                        String name = entry.getName();
                        return file && isIncluded(name);
                    }
                })
                .flatMap(new Function<Metadata, Observable<BackupFile>>() {
                    @Override
                    public Observable<BackupFile> apply(Metadata entry) throws Exception {
                        return toBackupEntry(entry).toObservable();
                    }
                });
    }

    /**
     * The field is copied to a local variable first, so the null check and the return use the same
     * reference even if signOut clears the field in between.
     */
    public DbxClientV2 getClient() {
        final DbxClientV2 current = client;
        if (current == null) {
            throw new IllegalStateException("DbxClientV2 not initialized.");
        }
        return current;
    }

    @Override
    public int getBackupType() {
        return 3;
    }

    @Override
    public String getFileName() {
        return backupName;
    }

    // Signs out and reconnects when the access token is rejected
    private final class AuthErrorHandler implements Consumer<Throwable> {
        @Override
        public void accept(Throwable throwable) {
            // Only InvalidAccessTokenException errors trigger this. signOut clears the stored token and the client, so
            // connect then takes the empty-token path and asks Auth.getOAuth2Token() again.
            if (throwable instanceof InvalidAccessTokenException) {
                signOut();
                connect();
            }
        }
    }
}
