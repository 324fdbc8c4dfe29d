/*
 * Drives backup and restore through BackupService with local, Dropbox and Drive sources. The two
 * cloud sources store their files in temporary folders named by system properties. setUp points
 * WorkManager at the calling thread, clears the service's static instance and builds a new service
 * with the test's loader listener. That listener supplies the files to back up and collects what
 * is restored, and every progress callback is kept in states. Because enqueued work finishes
 * inline, run only drains the main looper and reads the final WorkInfo state. Tests that need the
 * clouds call connectAll first, which signs every source in and then re-initialises the service.
 */
package app.backup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import app.backup3.BackupEntryList;
import app.backup3.BackupFile;
import app.backup3.ResultHolder;
import app.core.ServiceLocator;
import com.fenlavo.backup.worker.DownloadBackupWorker;
import com.fenlavo.backup.worker.UploadBackupWorker;
import lifecycle.ActivityHelper;
import standin.DropboxSignIn;
import standin.GoogleSignInService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The backup jobs through BackupService, its sources and the workers, with the Dropbox and Drive
 * replacement servers in temporary folders. The loader here hands over one backup JSON and one
 * picture; BackupActivityTest drives the screen with the app's own BackupEventHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry is one progress callback as {code, ready, time, error}. lastState reads the ready
     * flag at index 1.
     */
    private final List<Object[]> states = new ArrayList<>();
    private final List<BackupFile> restored = new ArrayList<>();
    private String plants = "{\"customPlants\":[{\"rusName\":\"Ficus\"}]}";
    private File picture;
    private BackupService service;
    private Activity activity;

    /**
     * Codes 3 and 4 are Dropbox and Drive, as the listing in the first test shows. Code 1 fans the
     * same two items out to codes 2, 3 and 4.
     */
    private final BackupTask.ResultListener loader = new BackupTask.ResultListener() {
        public BackupEntryList collectEntries(int code) {
            List<BackupFile> items = Arrays.asList(new BackupFile("plants_backup", plants, BackupFile.FileType.ZIP),
                    new BackupFile(picture, BackupFile.FileType.FILE));
            BackupEntryList entries = new BackupEntryList();
            for (int target : code == 1 ? new int[]{2, 3, 4} : new int[]{code}) entries.putEntries(target, items);
            return entries;
        }

        public void onRestored(BackupEntryList result, int code) {
            // Only the entries for the restored code are kept, so each restore adds its own files
            // to restored.
            restored.addAll(result.getEntries(code));
        }

        // Errors and upload results are ignored here; failures are read from the WorkInfo state
        // and output data instead.
        public void onError(Throwable th, int code) {
        }

        public void onUploaded(List<ResultHolder> results, int code) {
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityHelper.getInstance().init(app);
        ServiceLocator.getInstance().init(app, new ServiceLocator.Initializer<Object, Object>() {
            public ServiceLocator.AppConfig getConfig() {
                return ServiceLocator.AppConfig.create().setPackageName(app.getPackageName());
            }
            public Object createAppConfig(app.data.DataKey key) { return null; }
            public Object createComponent(Object keys) { return null; }
            public app.paywall.PurchasePage createPurchaseManager(Object keys) { return null; }
            public app.ad.AdChecker createAdChecker() { return null; }
            public void onConfigured(Object keys) { }
        });
        onlineWithWorkOnThisThread(app);
        // The static sign-in result is cleared so an outcome from an earlier test doesn't carry
        // into this one.
        com.dropbox.core.android.AuthActivity.result = null;
        // The replacement servers keep their files under these folders, and tearDown clears the
        // properties again.
        System.setProperty("dewdrop.dropbox.dir", tmp.newFolder("dropbox").getPath());
        System.setProperty("dewdrop.drive.dir", tmp.newFolder("drive").getPath());
        picture = tmp.newFile("ficus.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The static instance is cleared by reflection so no BackupService from an earlier test,
        // with another loader and folders, stays in it.
        Field instance = BackupService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // as the app's start builds it
        service = new BackupService.Builder().setContext(app).setLoader(loader).setStorage(new DefaultBackupStore())
                .build().setDirName("Plants");
        // The lambda records every progress report in arrival order.
        service.setProgressListener((code, ready, time, error) -> states.add(new Object[]{code, ready, time, error}));
        // Sign-in and permission requests need a running activity to start from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The network is up and WorkManager runs each request on the calling thread; also used by the backup screen's test. */
    public static void onlineWithWorkOnThisThread(Application app) {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        // A validated capability on the active network meets the workers' network requirement, so
        // uploads are not held back as offline.
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        // Every executor and main-thread post runs inline, and the serial executor wraps the same
        // inline executor. Enqueuing a request therefore runs the worker to completion before
        // enqueue returns.
        Executor sync = Runnable::run;
        SerialExecutor serial = new SerialExecutor(sync);
        // setDelegate replaces the WorkManager singleton, so WorkManager.getInstance() in the
        // workers and in run return this instance.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).setExecutor(sync).setTaskExecutor(sync).build(), new TaskExecutor() {
            public void postToMainThread(Runnable r) { r.run(); }
            public Executor getMainThreadExecutor() { return sync; }
            public void executeOnBackgroundThread(Runnable r) { serial.execute(r); }
            public SerialExecutor getBackgroundExecutor() { return serial; }
        }, true));
    }

    @After
    public void tearDown() {
        System.clearProperty("dewdrop.dropbox.dir");
        System.clearProperty("dewdrop.drive.dir");
    }

    private WorkInfo.State run(androidx.work.WorkRequest request) throws Exception {
        // The work has already run during enqueue; idling only flushes callbacks the workers
        // posted to the main thread before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return WorkManager.getInstance().getWorkInfoById(request.getId()).get().getState();
    }

    private Object[] lastState(int code) {
        Object[] last = null;
        // The last report for the code wins, so this gives the newest state, or null if the code
        // never reported.
        for (Object[] state : states) if ((int) state[0] == code) last = state;
        return last;
    }

    private void connectAll() {
        service.localBackup.requestPermission(activity);
        DropboxSignIn.signIn("dropbox-user");
        service.googleDrive.startSignIn(activity);
        // The Drive sign-in result is fed back through onActivityResult with the request code the
        // source expects and RESULT_OK.
        service.googleDrive.onActivityResult(431, Activity.RESULT_OK, GoogleSignInService.signIn("me@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        // Run after the sign-ins so that each source picks up its new credentials and reports
        // itself ready.
        service.initServices();
    }

    @Test
    public void cloudsConnectThroughSignInBackUpListAndRestore() throws Exception {
        connectAll();
        assertTrue(service.dropBox.isReady());
        assertTrue(service.googleDrive.isReady());
        for (int code : new int[]{3, 4}) {
            restored.clear();
            assertEquals(WorkInfo.State.SUCCEEDED, run(UploadBackupWorker.enqueueUpload(code)));
            // Each cloud lists the picture and the JSON as two entries, and restoring hands both
            // back through onRestored.
            List<BackupFile> listed = (code == 3 ? service.dropBox.loadEntries() : service.googleDrive.loadEntries()).blockingGet();
            assertEquals(2, listed.size());
            assertEquals(WorkInfo.State.SUCCEEDED, run(DownloadBackupWorker.enqueueDownload(code)));
            assertEquals(2, restored.size());
        }
        // A ZIP entry is stored with the .bzip extension inside the Plants folder under the
        // Dropbox directory.
        assertTrue(new File(System.getProperty("dewdrop.dropbox.dir"), "Plants/plants_backup.bzip").exists());
        // one Plants folder on Drive, holding both files
        assertEquals(1, service.googleDrive.fetchDriveFiles().blockingGet().stream()
                .filter(f -> f.getName().equals("Plants")).count());
    }

    @Test
    public void turningSourcesOffStopsTheirBackups() throws Exception {
        connectAll();
        service.localBackup.disableBackup();
        service.dropBox.signOut();
        service.googleDrive.signOut();
        // Once local backup is disabled and both clouds are signed out, no source is enabled, and
        // re-initialising reports each code as not ready.
        assertFalse(service.isAnyEnabled());
        service.initServices();
        assertEquals(false, lastState(2)[1]);
        assertEquals(false, lastState(3)[1]);
        assertEquals(false, lastState(4)[1]);
        // Uploading to the disabled local source must end FAILED.
        assertEquals(WorkInfo.State.FAILED, run(UploadBackupWorker.enqueueUpload(2)));
    }

    @Test
    public void restoreWithNoBackupPresentReportsIt() throws Exception {
        connectAll();
        // The download request isn't kept, so its result is looked up by the unique work name the
        // worker uses.
        DownloadBackupWorker.enqueueDownload(3);
        WorkInfo info = WorkManager.getInstance().getWorkInfosForUniqueWork("DownloadBackupWorkerOnce").get().get(0);
        assertEquals(WorkInfo.State.FAILED, info.getState());
        assertTrue(restored.isEmpty());
        // With nothing uploaded, the restore fails, restores nothing and leaves an error_tag in
        // its output.
        assertNotEquals(null, info.getOutputData().getString("error_tag"));
    }

    @Test
    public void aRejectedDropboxTokenSignsOut() throws Exception {
        // The random suffix gives each run its own token. A stored token alone is enough for
        // Dropbox to count as ready before any call.
        service.getBackupSettings().setDropboxAccessToken("revoked-" + UUID.randomUUID()).save();
        service.initServices();
        assertTrue(service.dropBox.isReady());
        assertEquals(WorkInfo.State.FAILED, run(UploadBackupWorker.enqueueUpload(3)));
        // After the server rejects the token, the source signs out and the saved token is removed.
        assertFalse(service.dropBox.isReady());
        assertFalse(service.getBackupSettings().hasDropboxToken());
    }

    @Test
    public void eachSourceWritesBzipCompressedAndBazipEncryptedAndReadsBothBack() throws Exception {
        connectAll();
        String json = "{\"alarms\":[1,2]}";
        BackupStore store = service.getStorage();
        List<BackupFile> files = Arrays.asList(new BackupFile("a", json, BackupFile.FileType.ZIP),
                new BackupFile("b", json, BackupFile.FileType.AES_ZIP));
        // Each source takes both files, and reading back gives the same JSON with the type taken
        // from the extension: .bazip for AES_ZIP and .bzip for ZIP.
        for (BackupTask source : new BackupTask[]{service.localBackup, service.dropBox, service.googleDrive}) {
            service.upload(new BackupEntryList().putEntries(source.getBackupType(), files)).blockingGet();
            List<BackupFile> back = source.loadEntries().blockingGet();
            assertEquals(2, back.size());
            for (BackupFile file : back) {
                assertEquals(json, file.getContent());
                assertEquals(file.getName().endsWith(".bazip") ? BackupFile.FileType.AES_ZIP : BackupFile.FileType.ZIP, file.getType());
            }
        }
        File local = new File(service.localBackup.getBackupDir(), "a.bzip");
        // On disk, the .bzip file is only compressed, while the .bazip file must be decrypted and
        // then decompressed.
        assertEquals(json, store.decompress(new String(Files.readAllBytes(local.toPath()), "UTF-8")));
        String sealed = new String(Files.readAllBytes(new File(service.localBackup.getBackupDir(), "b.bazip").toPath()), "UTF-8");
        assertEquals(json, store.decompress(store.decrypt(sealed)));
        // The sealed text differs from the plain compressed form and is written on a single line
        // without newlines.
        assertNotEquals(store.compress(json), sealed);
        assertFalse(sealed.contains("\n"));
    }

    @Test
    public void aFailedUploadLeavesTheOtherFilesToGoUp() throws Exception {
        connectAll();
        // The file is created and then deleted, so its upload is sure to fail because the file no
        // longer exists.
        File gone = tmp.newFile("gone.jpg");
        assertTrue(gone.delete());
        List<BackupFile> files = Arrays.asList(new BackupFile(gone, BackupFile.FileType.FILE),
                new BackupFile("plants_backup", plants, BackupFile.FileType.ZIP));
        for (BackupTask source : new BackupTask[]{service.localBackup, service.dropBox, service.googleDrive}) {
            List<ResultHolder> results = service.upload(new BackupEntryList().putEntries(source.getBackupType(), files)).blockingGet();
            assertEquals(2, results.size());
            // The missing file's result holds the Throwable, yet every source still stores the
            // JSON entry given after it.
            assertTrue(results.get(0).getData() instanceof Throwable);
            assertTrue(source.loadEntries().blockingGet().stream().anyMatch(f -> plants.equals(f.getContent())));
        }
    }

}
