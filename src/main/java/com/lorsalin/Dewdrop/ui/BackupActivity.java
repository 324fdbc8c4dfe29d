/*
 * Lets the user connect or disconnect each backup storage, upload or restore backups, and set a
 * periodic auto-backup. The three BackupView rows and the all-backups button report to
 * BackupViewListener, which calls the matching service object on BackupService. Uploads and
 * restores run as WorkManager jobs. Their WorkInfo LiveData is observed with this activity as
 * lifecycle owner, to show progress, errors, success and last-backup dates. Connection state comes
 * back through BackupStateListener, which is registered with BackupService only between onResume
 * and onPause. It updates the toggles and summaries, and whether the all-services button and
 * auto-backup view are shown.
 */
package com.lorsalin.Dewdrop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lorsalin.Dewdrop.R;
import app.activity.BaseActivity;
import app.backup2.BackupService;
import app.backup2.BackupTask;
import app.backup3.BackupInterval;
import app.billing.AppBase;
import app.core.ServiceLocator;
import app.purchase.PurchaseChecker;
import app.util.ViewUtils;
import com.fenlavo.backup.widget.AutoBackupView;
import com.fenlavo.backup.widget.BackupView;
import com.fenlavo.backup.worker.DownloadBackupWorker;
import com.fenlavo.backup.worker.UploadBackupWorker;
import com.fenlavo.common.view.viewmodel.CheckerViewModel;
import media.AppLogger;
import media.DateFormats;
import media.StringUtils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

// Backup sources: 1 = all services, 2 = local, 3 = Dropbox, 4 = Drive, 10 = Drive and Dropbox.
public class BackupActivity extends BaseActivity {

    /**
     * One listener is shared by the three rows and the all-backups button, and it dispatches on
     * the source code each one passes.
     */
    private final BackupViewListener backupViewListener = new BackupViewListener();
    /**
     * Registered with BackupService in onResume and removed in onPause. It is also set on the
     * local service when a permission result arrives.
     */
    private final BackupStateListener stateListener = new BackupStateListener();

    /**
     * The all-backups button and the auto-backup view are hidden or shown together by
     * updateEnabledState after every state report.
     */
    private Button allBackupsButton;
    private BackupView dropboxBackupView;
    private BackupView driveBackupView;
    private BackupView localBackupView;
    private AutoBackupView autoBackupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_backup);
        // Must run after setContentView, since every view here is looked up by id in that layout.
        initViews();
    }

    protected void initViews() {
        setHomeEnabled(true);
        setTitle(R.string.backup_title);
        allBackupsButton = findViewById(R.id.all_backups_button);
        allBackupsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same upload path as a single row, with source 1 so every
                // service is targeted.
                backupViewListener.onBackup(1);
            }
        });
        dropboxBackupView = findViewById(R.id.dropbox_backup_view);
        driveBackupView = findViewById(R.id.drive_backup_view);
        localBackupView = findViewById(R.id.local_backup_view);
        // These source codes must match the case labels in onToggled, showLastBackupDate and
        // onProgress.
        dropboxBackupView.setMode(3).setListener(backupViewListener);
        driveBackupView.setMode(4).setListener(backupViewListener);
        localBackupView.setMode(2).setListener(backupViewListener);

        autoBackupView = findViewById(R.id.auto_backup_view);
        autoBackupView.setListener(new AutoBackupView.AutoBackupListener() {
            @Override
            public void onChanged(boolean changed, BackupInterval frequency) {

            }

            @Override
            public void onChanging(boolean changed, BackupInterval frequency) {
                // When switched on, a periodic upload of source 1 is enqueued at the chosen
                // interval with REPLACE, so any existing schedule is swapped. For example, moving
                // from daily to weekly replaces the 86,400,000 ms job with a 604,800,000 ms one.
                // Switching off cancels the periodic job.
                if (changed) {
                    UploadBackupWorker.enqueuePeriodicUpload(1, frequency.getMillis(), TimeUnit.MILLISECONDS, ExistingPeriodicWorkPolicy.REPLACE);
                } else {
                    UploadBackupWorker.cancelPeriodic();
                }
            }
        }).setBackupStates(buildFrequencyOptions()).init();
    }

    /**
     * Keys 0 to 3 index the choices in the view. Every option carries the stored auto-backup
     * interval, read once when the options are built; the option equal to it is the selected one.
     */
    private SparseArray<BackupInterval> buildFrequencyOptions() {
        // Intervals are 0 for disabled, then 1, 7 and 30 days in milliseconds. A stored interval
        // of 604,800,000 matches key 2, the weekly choice.
        SparseArray<BackupInterval> options = new SparseArray<>();
        long selectedInterval = BackupService.getInstance().getBackupSettings().getInterval();
        options.put(0, new BackupInterval(0L, StringUtils.getString(R.string.frequency_disabled), selectedInterval));
        options.put(1, new BackupInterval(TimeUnit.DAYS.toMillis(1), StringUtils.getString(R.string.frequency_daily), selectedInterval));
        options.put(2, new BackupInterval(TimeUnit.DAYS.toMillis(7), StringUtils.getString(R.string.frequency_weekly), selectedInterval));
        options.put(3, new BackupInterval(TimeUnit.DAYS.toMillis(30), StringUtils.getString(R.string.frequency_monthly), selectedInterval));
        return options;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set before initServices in the same chain, so state reported while the
        // services initialize can reach this screen's views.
        BackupService.getInstance().setProgressListener(stateListener).initServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so the service holds no listener for this screen until the next
        // onResume.
        BackupService.getInstance().setProgressListener(null);
    }

    /**
     * Uploading to all services and auto backup are shown only while at least one service is
     * connected.
     */
    private void updateEnabledState() {
        // Recomputed on every progress report, so the button and auto-backup view follow
        // connections as they change.
        boolean enabled = BackupService.getInstance().isAnyEnabled();
        ViewUtils.setVisible(allBackupsButton, enabled);
        ViewUtils.setVisible(autoBackupView, enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the Google Drive object first; it receives the
        // result of the sign-in started in onToggled.
        BackupService.getInstance().googleDrive.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A permission result is delivered before onResume, while the BackupService listener is
        // still cleared, so the listener is set on the local service here.
        BackupService.getInstance().localBackup.setCallback(stateListener).onPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void observeViewModel() {

    }

    @Override
    protected CheckerViewModel.Main createViewModel() {
        return new CheckerViewModel.Service();
    }

    /**
     * Turns row toggles into connect or disconnect calls, and row or button taps into upload and
     * restore jobs, using the source codes listed above the class.
     */
    private class BackupViewListener implements BackupView.BackupListener {

        @Override
        public void onToggled(boolean on, int service) {
            // Switching Dropbox on without purchase access signs it out instead.
            switch (service) {
                case 2:
                    if (on) {
                        // Turning local backup on asks for permission; the answer reaches
                        // onRequestPermissionsResult, which passes it to the local service.
                        BackupService.getInstance().localBackup.requestPermission(BackupActivity.this);
                    } else {
                        BackupService.getInstance().localBackup.disableBackup();
                    }
                    break;
                case 4:
                    if (on) {
                        // The Drive sign-in result returns through onActivityResult.
                        BackupService.getInstance().googleDrive.startSignIn(BackupActivity.this);
                    } else {
                        BackupService.getInstance().googleDrive.signOut();
                    }
                    break;
                case 3:
                    // Dropbox OAuth is started with the Dropbox app key taken from the app
                    // settings.
                    if (on && ServiceLocator.get(PurchaseChecker.class).getAccess().isGranted(true)) {
                        BackupService.getInstance().dropBox.startOAuth(ServiceLocator.getInstance().<AppBase>getSettings().getDropboxAppKey());
                    } else {
                        BackupService.getInstance().dropBox.signOut();
                    }
                    break;
            }
        }

        @Override
        public void onBackup(final int backupSource) {
            // Each tap enqueues a new job and adds an observer for that job's id only. Because the
            // activity is the lifecycle owner, updates stop once it is destroyed.
            UUID workID = UploadBackupWorker.enqueueUpload(backupSource).getId();
            WorkManager.getInstance().getWorkInfoByIdLiveData(workID).observe(BackupActivity.this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(@Nullable WorkInfo workInfo) {
                    // WorkManager can deliver null when no info exists for the id, so nothing is
                    // shown for it.
                    if (workInfo == null) {
                        return;
                    }
                    AppLogger.log("UploadBackupWorker", "onChanged: " + workInfo.toString());
                    WorkInfo.State state = workInfo.getState();
                    switch (state) {
                        case RUNNING:
                            showProgress(getString(R.string.backup_uploading));
                            break;
                        case ENQUEUED:
                        case BLOCKED:
                            break;
                        // A cancelled upload made no backup, so it is reported as failed.
                        case CANCELLED:
                        case FAILED:
                            hideProgress();
                            // The worker's "error_tag" output is shown when present; a missing or
                            // empty value falls back to the generic failure text.
                            String message = workInfo.getOutputData().getString("error_tag");
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.backup_upload_failed);
                            }
                            showError(new RuntimeException(message));
                            break;
                        case SUCCEEDED:
                        default:
                            hideProgress();
                            showSuccess(getString(R.string.backup_uploaded));
                            // The source is read back from the job output; -1 when it is absent,
                            // which matches no case in showLastBackupDate.
                            int currentServiceType = workInfo.getOutputData().getInt("BackupSource", -1);
                            showLastBackupDate(currentServiceType);
                            break;
                    }
                }

                private void showLastBackupDate(int serviceType) {
                    // A value of -1 is treated as no date, and no summary changes. Otherwise one
                    // formatted time is written to the rows for the source.
                    long backupDate = BackupService.getInstance().updateTimestamp(serviceType);
                    if (backupDate != -1) {
                        String text = DateFormats.format(new Date(backupDate), DateFormats.displayFormat());
                        switch (serviceType) {
                            case 2:
                                localBackupView.setSummary(text);
                                break;
                            case 4:
                                driveBackupView.setSummary(text);
                                break;
                            case 3:
                                dropboxBackupView.setSummary(text);
                                break;
                            // For all services, each row whose service is usable gets the same
                            // time: local when backup is allowed, Drive and Dropbox when ready.
                            case 1:
                                if (BackupService.getInstance().localBackup.isBackupAllowed()) {
                                    localBackupView.setSummary(text);
                                }
                                if (BackupService.getInstance().googleDrive.isReady()) {
                                    driveBackupView.setSummary(text);
                                }
                                if (BackupService.getInstance().dropBox.isReady()) {
                                    dropboxBackupView.setSummary(text);
                                }
                                break;
                            // Source 10 covers only Drive and Dropbox, so the local row keeps its
                            // summary.
                            case 10:
                                if (BackupService.getInstance().googleDrive.isReady()) {
                                    driveBackupView.setSummary(text);
                                }
                                if (BackupService.getInstance().dropBox.isReady()) {
                                    dropboxBackupView.setSummary(text);
                                }
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onRestore(final int backupSource) {
            UUID workID = DownloadBackupWorker.enqueueDownload(backupSource).getId();
            WorkManager.getInstance().getWorkInfoByIdLiveData(workID).observe(BackupActivity.this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(@Nullable WorkInfo workInfo) {
                    if (workInfo == null) {
                        return;
                    }
                    AppLogger.log("DownloadBackupWorker", "onChanged: " + workInfo.toString());
                    WorkInfo.State state = workInfo.getState();
                    switch (state) {
                        case RUNNING:
                            showProgress(getString(R.string.backup_downloading));
                            break;
                        case ENQUEUED:
                        case BLOCKED:
                            break;
                        // A cancelled restore restored nothing, so it is reported as failed.
                        case CANCELLED:
                        case FAILED:
                            hideProgress();
                            // Same fallback as for uploads, using the download failure text.
                            String message = workInfo.getOutputData().getString("error_tag");
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.backup_download_failed);
                            }
                            showError(new RuntimeException(message));
                            break;
                        case SUCCEEDED:
                        default:
                            hideProgress();
                            showSuccess(getString(R.string.backup_downloaded));
                            // The caller that started this activity receives RESULT_OK once it
                            // finishes after a successful restore.
                            setResult(Activity.RESULT_OK);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Receives connection state per storage code, matching the row modes, and mirrors it into the
     * toggles, summaries and visibility.
     */
    private class BackupStateListener implements BackupTask.ProgressListener {

        @Override
        public void onProgress(int storage, boolean connected, long time, @Nullable Throwable error) {
            switch (storage) {
                case 2:
                    localBackupView.setToggled(connected);
                    // A time of 0 means no known backup. The summary is only written while
                    // connected, so a disconnected row keeps its previous text.
                    if (time != 0 && connected) {
                        String lastDate = DateFormats.format(new Date(time), DateFormats.displayFormat());
                        localBackupView.setSummary(lastDate);
                    }
                    break;
                case 4:
                    driveBackupView.setToggled(connected);
                    if (time != 0 && connected) {
                        String lastDate = DateFormats.format(new Date(time), DateFormats.displayFormat());
                        driveBackupView.setSummary(lastDate);
                    }
                    break;
                case 3:
                    dropboxBackupView.setToggled(connected);
                    if (time != 0 && connected) {
                        String lastDate = DateFormats.format(new Date(time), DateFormats.displayFormat());
                        dropboxBackupView.setSummary(lastDate);
                    }
                    break;
            }

            // Runs for every report, including storage codes with no row.
            updateEnabledState();

            if (error != null) {
                // The error is shown after the views are updated, so the toggle already reflects
                // the failed state.
                showError(error);
            }
        }

    }

}
