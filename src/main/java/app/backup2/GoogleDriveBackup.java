/*
 * Backs up and restores BackupFile entries through the Google Drive API. An upload batch fetches
 * the Drive listing once; for each entry it then updates a same-named file or creates a new one
 * under the configured folder, creating that folder if it is missing. A restore reads the same
 * kind of listing, drops folders and excluded names, and downloads each remaining file. JSON, ZIP
 * and AES_ZIP content is decoded through the storage helper, and other files are saved into the
 * backup directory. Connection status goes to the callback through reportReady and reportError,
 * together with the last Drive backup time from settings.
 */
package app.backup2;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import app.backup3.BackupFile;
import app.backup3.ResultHolder;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.IOUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import media.AppSettings;
import standin.DriveServer;
import standin.GoogleSignInService;

/**
 * Google Drive backend. The Drive service is built in one of two ways: from the account name saved
 * in settings (connect), or from an interactive sign-in (handleSignInIntent). A null drive
 * means not connected, and every remote operation checks for it before calling Drive.
 */
public class GoogleDriveBackup extends BackupTask {
    /**
     * Returned by getFileName.
     */
    private final String backupName = "DriveBackup";

    /**
     * startSignIn launches the sign-in activity with this code, and onActivityResult handles only
     * results that carry it.
     */
    public final int SIGN_IN_REQUEST_CODE = 431;
    /**
     * Marks the backup folder when the listing is searched and when the folder is created, and
     * lets loadBackups skip folders.
     */
    private final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    /**
     * Type given to the string contents of JSON, ZIP and AES_ZIP uploads.
     */
    private final String TEXT_MIME_TYPE = "text/plain";
    /**
     * Set by connect or by a successful sign-in and cleared by signOut; each remote operation
     * checks it again when subscribed.
     */
    private Drive drive;

    /**
     * Sends one list request over the whole drive space; callers search the returned list by name,
     * not by folder.
     */
    private List<File> listFiles() throws IOException {
        FileList files = drive.files().list().setSpaces("drive").execute();
        return files.getFiles();
    }

    /**
     * Runs when the sign-in activity returns. The account name is stored so that connect can
     * rebuild the service later without prompting again.
     */
    private void handleSignInIntent(Intent data) {
        // Without the Drive library, the result intent is ignored and no status is reported.
        if (!isDriveAvailable()) {
            return;
        }
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        // Get credential object and initialize Drive API.
                        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                                BackupService.getInstance().getContext(), Collections.singleton(DriveScopes.DRIVE_FILE));
                        // When the account is null, no name is saved, so a later connect cannot
                        // rebuild the service from settings, although drive is still built here.
                        Account account = googleSignInAccount.getAccount();
                        if (account != null) {
                            BackupService.getInstance().getBackupSettings().setDriveAccountName(account.name).save();
                        }
                        credential.setSelectedAccount(account);

                        drive = buildDrive(credential, "Drive API Migration");

                        // Reports ready through the callback, or reports not ready with an error
                        // when isReady fails, for example because no account name is saved.
                        reportReady();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // An ApiException carries a status code; 12501 gets the cancelled wording
                        // and every other code gets the generic one.
                        if (exception instanceof ApiException) {
                            ApiException ex = (ApiException) exception;
                            int code = ex.getStatusCode();
                            String message;
                            if (code == 12501) {
                                message = "Google Drive sign in cancelled code:" + code;
                            } else {
                                message = "Google Drive error code:" + code;
                            }
                            reportError(new RuntimeException(message));
                        } else {
                            // Any other failure is reported with the exception text appended.
                            String message = "Google Drive cannot be initialized\n" +
                                    "Check for Google Play Services\n" +
                                             exception.toString();
                            reportError(new RuntimeException(message));
                        }
                    }
                });
    }

    /**
     * Uploads one entry by name into the configured folder. allFiles is the listing snapshot
     * shared by the batch, and this method changes it when the folder has to be created.
     */
    private Single<ResultHolder> uploadFile(final BackupFile backupFile, final List<File> allFiles) {
        return Single.create(new SingleOnSubscribe<ResultHolder>() {


            @Override
            public void subscribe(SingleEmitter<ResultHolder> emitter) {
                try {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    if (drive == null) {
                        emitter.onError(new RuntimeException("mDriveService is null"));
                        return;
                    }

                    // Matching uses the full name, so it must equal the remote name exactly, apart
                    // from case.
                    String fileName = backupFile.getFullName();
                    String dirName = getDirName();

                    File directory = null;
                    File existingFile = null;

                    //identify directory and current file
                    for (File file : allFiles) {
                        String name = file.getName();
                        String mimeType = file.getMimeType();
                        if (name.equalsIgnoreCase(fileName)) {
                            existingFile = file;
                        } else if (name.equalsIgnoreCase(dirName) && mimeType.equalsIgnoreCase(FOLDER_MIME_TYPE)) {
                            directory = file;
                        }
                    }

                    //create fileBox content
                    AbstractInputStreamContent content = null;
                    BackupFile.FileType type = backupFile.getType();
                    switch (type) {
                        case FILE:
                            content = new FileContent(null, backupFile.getFile());
                            break;
                        case JSON:
                            content = ByteArrayContent.fromString(TEXT_MIME_TYPE, backupFile.getContent());
                            break;
                        case ZIP:
                            content = ByteArrayContent.fromString(TEXT_MIME_TYPE, backupFile.getZipContent());
                            break;
                        case AES_ZIP:
                            content = ByteArrayContent.fromString(TEXT_MIME_TYPE, backupFile.getAesZipContent());
                            break;
                        default:
                            break;
                    }
                    // A type not handled above, such as ERROR, fails before any folder is created
                    // or file is written.
                    if (content == null) {
                        emitter.tryOnError(new RuntimeException("The type of FileBox is not configured"));
                        return;
                    }

                    dirName = getDirName();
                    // The folder is created only when a folder name is set and the listing holds
                    // no folder with that name; with no folder name, the file goes to the root.
                    if (!TextUtils.isEmpty(dirName) && directory == null) {
                        directory = createFolder(dirName);
                        // The rest of the batch finds the new folder in the listing.
                        allFiles.add(directory);
                    }

                    File result = null;
                    // A new file gets the folder, or root, as its only parent. An existing file is
                    // updated in place with null metadata, so only its content changes and its
                    // name and parents stay as they were.
                    if (existingFile == null) {
                        File metadata = new File().setName(fileName);
                        if (directory == null) {
                            metadata.setParents(Collections.singletonList("root"));
                        } else {
                            metadata.setParents(Collections.singletonList(directory.getId()));
                        }
                        result = drive.files()
                                .create(metadata, content)
                                .setFields("id, parents")
                                .execute();
                    } else {
                        result = drive.files()
                                .update(existingFile.getId(), null, content)
                                .execute();
                    }

                    // Turns an empty response into an error instead of a success that carries null
                    // metadata.
                    if (result == null) {
                        throw new IOException("Null result when requesting file creation.");
                    }

                    emitter.onSuccess(new ResultHolder(backupFile.getType(), result));
                } catch (Throwable error) {
                    emitter.onError(error);
                }
            }
        });
    }

    // Create a new folder in the root folder
    private File createFolder(String folderName) throws IOException {
        // No parent is set, and only the id is requested, which is all uploadFile needs to place
        // files in the folder.
        File metadata = new File();
        metadata.setName(folderName);
        metadata.setMimeType(FOLDER_MIME_TYPE);
        // Create the folder via API in drive
        return drive.files()
                .create(metadata)
                .setFields("id")
                .execute();
    }

    /**
     * Google's servers, or the local replacement server when the "dewdrop.drive.dir" setting names
     * its folder; the replacement takes its tokens from the sign-in stand-in.
     */
    private Drive buildDrive(GoogleAccountCredential credential, String applicationName) {
        String localDir = System.getProperty("dewdrop.drive.dir");
        // Only the NetHttpTransport branch uses the credential directly; the DriveServer branch
        // takes tokens looked up by the selected account name.
        Drive.Builder builder = localDir == null
                ? new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                : new Drive.Builder(new DriveServer(new java.io.File(localDir)), new GsonFactory(),
                        GoogleSignInService.tokens(credential.getSelectedAccountName()));
        return builder.setApplicationName(applicationName).build();
    }

    /**
     * The class check runs once, and its result is kept in enabled and reused. Without the Drive
     * library, sign-in, sign-in results and connect return early.
     */
    public boolean isDriveAvailable() {
        if (enabled == null) {
            enabled = AppSettings.isClassAvailable("com.google.api.services.drive.Drive");
        }
        return enabled;
    }

    /**
     * Needs the library, a saved account name and a built service; after signOut, the last two are
     * false.
     */
    public boolean isReady() {
        return isDriveAvailable() &&
                BackupService.getInstance().getBackupSettings().hasDriveAccount()
                && drive != null;
    }

    /**
     * Tries the saved account first through connect and shows the sign-in screen only if drive is
     * still null afterwards. The request asks for email and the DRIVE_FILE scope, the same scope
     * the credential uses.
     */
    public void startSignIn(Activity activity) {
        if (!isDriveAvailable()) {
            return;
        }
        if (drive == null) {
            connect();
        }
        if (drive != null) {
            return;
        }
        GoogleSignInOptions opts = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, opts);
        Intent intent = client.getSignInIntent();
        activity.startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
    }

    public void signOut() {
        // Clearing the saved name stops connect from rebuilding the service on its next
        // call.
        BackupService.getInstance().getBackupSettings().setDriveAccountName(null).save();
        drive = null;
    }

    /**
     * Other request codes are ignored. resultCode is not read; handleSignInIntent decides success
     * or failure from the intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            handleSignInIntent(data);
        }
    }

    /**
     * The Drive listing is fetched once and paired with each backup file, so every upload searches
     * the same snapshot. Each failed upload becomes a ResultHolder of type ERROR that carries the
     * throwable, and the other uploads still run; the handler at the end takes a failed listing
     * the same way.
     */
    public Single<List<ResultHolder>> uploadBackups(final List<BackupFile> backupFiles) {
        // This uses flatMap with a result selector: the single listing is paired with each backup
        // file, and blockingGet makes each upload finish before the next one starts. As a result,
        // any change one upload makes to the shared allFiles list is already in place when the
        // next upload searches it.
        return fetchDriveFiles().toObservable()
                .flatMap(new Function<List<File>, ObservableSource<BackupFile>>() {
                    @Override
                    public ObservableSource<BackupFile> apply(List<File> drives) throws Exception {
                        return Observable.fromIterable(backupFiles);
                    }
                }, new BiFunction<List<File>, BackupFile, ResultHolder>() {
                    @Override
                    public ResultHolder apply(List<File> allFiles, BackupFile backupFile)
                            throws Exception {
                        return uploadFile(backupFile, allFiles).onErrorReturn(new Function<Throwable, ResultHolder>() {
                            @Override
                            public ResultHolder apply(Throwable throwable) {
                                return new ResultHolder(BackupFile.FileType.ERROR, throwable);
                            }
                        }).blockingGet();
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ResultHolder>>() {
                    @Override
                    public ObservableSource<? extends ResultHolder> apply(Throwable throwable) throws Exception {
                        return Observable.just(new ResultHolder(BackupFile.FileType.ERROR, throwable));
                    }
                })
                .toList();
    }

    @Override
    public Single<List<BackupFile>> loadEntries() {
        // Collects every restored entry; a failed listing or one failed download fails the whole
        // list.
        return loadBackups().toList();
    }

    @Override
    public void connect() {
        if (!isDriveAvailable()) {
            return;
        }
        // An existing service is kept; reportError with null reports the current readiness without
        // an error.
        if (drive != null) {
            reportError(null);
            return;
        }

        // Get credential object and initialize Drive API.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                BackupService.getInstance().getContext(), Collections.singleton(DriveScopes.DRIVE_FILE));
        String account = BackupService.getInstance().getBackupSettings().getDriveAccountName();
        // With no saved account, this reports not ready without an error and leaves drive null.
        if (TextUtils.isEmpty(account)) {
            reportError(null);
            return;
        }

        Account driveAccount = null;
        // The lookup can throw or find nothing; either way, an Account is built from the saved
        // name with the Google account type, so a service is still built.
        try {
            driveAccount = credential.getGoogleAccountManager().getAccountByName(account);
        } catch (Throwable err) {
            err.printStackTrace();
        }
        if (driveAccount == null) {
            driveAccount = new Account(account, "com.google");
        }
        credential.setSelectedAccount(driveAccount);

        // Here the package name serves as the application name, while the sign-in path uses a
        // fixed name.
        drive = buildDrive(credential, BackupService.getInstance().getContext().getPackageName());

        reportReady();
    }

    /**
     * Used after a service is built: not ready is reported with an error, and ready is reported
     * without one.
     */
    protected void reportReady() {
        if (getCallback() != null) {
            long time = BackupService.getInstance().getBackupSettings().getDriveLastTime();
            if (isReady()) {
                getCallback().onProgress(getBackupType(), true, time, null);
            } else {
                getCallback().onProgress(getBackupType(), false, time,
                        new RuntimeException("Google Drive is not initialized"));
            }
        }
    }

    /**
     * Passes the given error, which may be null, together with the current readiness.
     */
    protected synchronized void reportError(Throwable err) {
        if (getCallback() != null) {
            long time = BackupService.getInstance().getBackupSettings().getDriveLastTime();
            getCallback().onProgress(getBackupType(), isReady(), time, err);
        }
    }

    /**
     * Restores every non-folder file in the listing whose name isIncluded accepts, from any
     * folder; one failed download ends the stream with its error.
     */
    public Observable<BackupFile> loadBackups() {
        return fetchDriveFiles().toObservable()
                .flatMap(new Function<List<File>, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(List<File> files) throws Exception {
                        return Observable.fromIterable(files);
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        boolean folder = file.getMimeType().equalsIgnoreCase(FOLDER_MIME_TYPE);
                        String name = file.getName();
                        return !folder && isIncluded(name);
                    }
                })
                .flatMap(new Function<File, ObservableSource<BackupFile>>() {
                    @Override
                    public ObservableSource<BackupFile> apply(File file) throws Exception {
                        return downloadBackup(file).toObservable();
                    }
                });
    }

    /**
     * The null check runs at subscription rather than when the Single is built, so a service set
     * up in between is used.
     */
    protected Single<List<File>> fetchDriveFiles() {
        return Single.create(new SingleOnSubscribe<List<File>>() {
            @Override
            public void subscribe(SingleEmitter<List<File>> emitter) {
                try {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    if (drive == null) {
                        emitter.onError(new RuntimeException("mDriveServiceHelper is null"));
                        return;
                    }
                    emitter.onSuccess(listFiles());
                } catch (Throwable error) {
                    emitter.onError(error);
                }
            }
        });
    }

    /**
     * Opens the media stream before choosing the type, checking for an extension anywhere in the
     * name in the order JSON, ZIP, AES_ZIP. ZIP text is decompressed, AES_ZIP text is decrypted
     * and then decompressed, and any other file is copied into the backup directory as a FILE
     * entry.
     */
    protected Single<BackupFile> downloadBackup(final File file) {
        return Single.create(new SingleOnSubscribe<BackupFile>() {
            @Override
            public void subscribe(SingleEmitter<BackupFile> emitter) {
                BackupFile backupFile = null;
                try {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    if (drive == null) {
                        emitter.onError(new RuntimeException("DriveService is null"));
                        return;
                    }
                    String name = file.getName();
                    InputStream stream = drive.files().get(file.getId())
                            .executeMediaAsInputStream();

                    BackupFile.FileType type = BackupFile.FileType.JSON;
                    if (name.contains(type.getExtension())) {
                        String str = readStream(stream);
                        backupFile = new BackupFile(name, str, type);
                    } else {
                        type = BackupFile.FileType.ZIP;
                        if (name.contains(type.getExtension())) {
                            String enc = readStream(stream);
                            String zip = getStorage().decompress(enc);
                            backupFile = new BackupFile(name, zip, type);
                        } else {
                            type = BackupFile.FileType.AES_ZIP;
                            if (name.contains(type.getExtension())) {
                                String crypt = readStream(stream);
                                String enc = getStorage().decrypt(crypt);
                                String zip = getStorage().decompress(enc);
                                backupFile = new BackupFile(name, zip, type);
                            } else {
                                // localFileName throws for names with path parts before the output
                                // file is created, so the copy is written directly inside the
                                // backup directory.
                                java.io.File output = new java.io.File(getBackupDir(), localFileName(name));
                                // The media stream above is copied, and closed by the copy, so the
                                // file is fetched once.
                                try (FileOutputStream out = new FileOutputStream(output)) {
                                    IOUtils.copy(stream, out);
                                }
                                backupFile = new BackupFile(output, BackupFile.FileType.FILE);
                            }
                        }
                    }

                    // Every branch above sets backupFile, so the success value here is never null.
                    emitter.onSuccess(backupFile);
                } catch (Throwable error) {
                    emitter.onError(error);
                }
            }
        });
    }

    /**
     * Only a bare name such as report.pdf passes; a/b, .., . and the empty name throw IOException.
     */
    private static String localFileName(String name) throws IOException {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || !new java.io.File(name).getName().equals(name)) {
            throw new IOException("Invalid file name: " + name);
        }
        return name;
    }

    @Override
    public int getBackupType() {
        return 4;
    }

    @Override
    public String getFileName() {
        return backupName;
    }
}
