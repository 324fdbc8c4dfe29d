/*
 * Screen where the user turns local, Drive and Dropbox backup destinations on or off, starts an
 * upload or a restore, and picks an automatic backup interval. The three BackupView widgets and
 * the all-backups button all report to one BackupViewListener. It enqueues WorkManager upload or
 * download workers and follows each one's WorkInfo by id to show progress, errors and success.
 * BackupService reports destination state through BackupStateListener, which is registered in
 * onResume and cleared in onPause. Storage codes used throughout are 2 local, 4 Drive, 3 Dropbox,
 * 1 for all three, and 10 for Drive plus Dropbox in showLastBackup.
 */
package com.lorsalin.Dewdrop.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.activity.BaseActivity;
import app.backup2.BackupService;
import app.backup2.BackupTask;
import app.backup3.BackupInterval;
import app.billing.AppBase;
import app.core.ServiceLocator;
import app.purchase.PurchaseChecker;
import app.util.ViewUtils;

import com.lorsalin.Dewdrop.R;
import com.fenlavo.backup.widget.AutoBackupView;
import com.fenlavo.backup.widget.BackupView;
import com.fenlavo.backup.worker.DownloadBackupWorker;
import com.fenlavo.backup.worker.UploadBackupWorker;
import com.fenlavo.common.view.viewmodel.CheckerViewModel;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import media.AppLogger;
import media.DateFormats;
import media.StringUtils;

public class BackupActivity extends BaseActivity {

    /**
     * The three destination widgets, given mode codes 2, 4 and 3 in setupViews and picked by the
     * same codes in both listeners. They are null until setupViews runs.
     */
    private BackupView localBackupView;
    private BackupView driveBackupView;
    private BackupView dropboxBackupView;
    private AutoBackupView autoBackupView;
    private Button allBackupsButton;

    /**
     * Receives destination state reports, both from BackupService and from the local backup's
     * permission result. It flips the matching toggle and, for a successful report with a known
     * time, shows that time as the last backup date.
     */
    private class BackupStateListener implements BackupTask.ProgressListener {

        @Override
        public void onProgress(int storage, boolean success,
                               long timestamp, Throwable error) {
            // A code other than 2, 3 or 4 changes no widget, but still refreshes the buttons and
            // shows any error.
            switch (storage) {
                case 2:
                    BackupActivity.this.localBackupView.setToggled(success);
                    // A zero time means no known date, and a failed report also keeps the old
                    // summary. For example, success with timestamp 0 turns the toggle on and
                    // leaves the summary as it was.
                    if (timestamp != 0 && success) {
                        String lastDate = DateFormats.format(new Date(timestamp), DateFormats.displayFormat());
                        BackupActivity.this.localBackupView.setSummary(lastDate);
                    }
                    break;
                case 4:
                    BackupActivity.this.driveBackupView.setToggled(success);
                    if (timestamp != 0 && success) {
                        String lastDate = DateFormats.format(new Date(timestamp), DateFormats.displayFormat());
                        BackupActivity.this.driveBackupView.setSummary(lastDate);
                    }
                    break;
                case 3:
                    BackupActivity.this.dropboxBackupView.setToggled(success);
                    if (timestamp != 0 && success) {
                        String lastDate = DateFormats.format(new Date(timestamp), DateFormats.displayFormat());
                        BackupActivity.this.dropboxBackupView.setSummary(lastDate);
                    }
                    break;
            }
            // Recomputed on every report, so the all-backups button and the auto-backup view hide
            // as soon as BackupService says no destination is enabled.
            refreshButtonStates();
            if (error != null) {
                showError(error);
            }
        }
    }

    /**
     * Handles the widget callbacks. Backup and restore go through WorkManager workers, and toggles
     * start or stop each destination's own permission, sign-in or OAuth flow.
     */
    private class BackupViewListener implements BackupView.BackupListener {

        /**
         * Asks BackupService for the time to show for a code and writes it to the summaries that
         * code covers; -1 means no time and leaves every summary as is. Code 1 writes all three
         * and code 10 writes Drive and Dropbox, each only where that destination is allowed or
         * ready. Codes 2, 4 and 3 write their own widget without a check. Any other code writes
         * nothing, even when a time comes back.
         */
        private void showLastBackup(final int storage) {
            final long timestamp = BackupService.getInstance().updateTimestamp(storage);
            if (timestamp != -1) {
                final String text = DateFormats.format(new Date(timestamp), DateFormats.displayFormat());
                switch (storage) {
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
                    case 2:
                        localBackupView.setSummary(text);
                        break;
                    case 10:
                        if (BackupService.getInstance().googleDrive.isReady()) {
                            driveBackupView.setSummary(text);
                        }
                        if (BackupService.getInstance().dropBox.isReady()) {
                            dropboxBackupView.setSummary(text);
                        }
                        break;
                    case 4:
                        driveBackupView.setSummary(text);
                        break;
                    case 3:
                        dropboxBackupView.setSummary(text);
                        break;
                }
            }
        }

        @Override
        public void onBackup(int storage) {
            // Keeping the work id lets the LiveData below follow this one upload. Each tap adds a
            // new observer bound to this activity's lifecycle, which the LiveData removes when the
            // activity is destroyed.
            final UUID uuid = UploadBackupWorker.enqueueUpload(storage).getId();
            WorkManager.getInstance()
                    .getWorkInfoByIdLiveData(uuid)
                    .observe(BackupActivity.this, new Observer<WorkInfo>() {
                        @Override
                        public void onChanged(WorkInfo workInfo) {
                            // WorkManager emits null when it has no record for the id.
                            if (workInfo == null) return;
                            AppLogger.log("UploadBackupWorker", "onChanged: " + workInfo.toString());
                            switch (workInfo.getState()) {
                                case RUNNING:
                                    showProgress(getString(R.string.backup_uploading));
                                    break;
                                // Waiting states leave the screen unchanged.
                                case ENQUEUED:
                                case BLOCKED:
                                    return;
                                // A cancelled upload made no backup, so it is reported as failed.
                                case CANCELLED:
                                case FAILED:
                                    hideProgress();
                                    // The worker may put a message under "error_tag". When it is
                                    // missing or empty, the generic upload-failed text is shown
                                    // instead.
                                    String message = workInfo.getOutputData().getString("error_tag");
                                    if (TextUtils.isEmpty(message)) {
                                        message = getString(R.string.backup_upload_failed);
                                    }
                                    showError(new RuntimeException(message));
                                    break;
                                // SUCCEEDED, the one state not listed above, reaches this branch.
                                default:
                                    hideProgress();
                                    showSuccess(getString(R.string.backup_uploaded));
                                    // The "BackupSource" output picks which summaries get the new
                                    // time. It falls back to -1 when absent, and no case in
                                    // showLastBackup's switch handles -1.
                                    final int storage = workInfo.getOutputData().getInt("BackupSource", -1);
                                    showLastBackup(storage);
                                    break;
                            }
                        }
                    });
        }

        @Override
        public void onRestore(int storage) {
            // Follows the download the same way onBackup follows an upload. Success also sets
            // RESULT_OK, so the activity that started this one receives it when this screen
            // finishes.
            final UUID uuid = DownloadBackupWorker.enqueueDownload(storage).getId();
            WorkManager.getInstance()
                    .getWorkInfoByIdLiveData(uuid)
                    .observe(BackupActivity.this, new Observer<WorkInfo>() {
                        @Override
                        public void onChanged(WorkInfo workInfo) {
                            if (workInfo == null) return;
                            AppLogger.log("DownloadBackupWorker", "onChanged: " + workInfo.toString());
                            switch (workInfo.getState()) {
                                case RUNNING:
                                    showProgress(getString(R.string.backup_downloading));
                                    break;
                                case ENQUEUED:
                                case BLOCKED:
                                    return;
                                // A cancelled restore restored nothing, so it is reported as failed.
                                case CANCELLED:
                                case FAILED:
                                    hideProgress();
                                    String message = workInfo.getOutputData().getString("error_tag");
                                    if (TextUtils.isEmpty(message)) {
                                        message = getString(R.string.backup_download_failed);
                                    }
                                    showError(new RuntimeException(message));
                                    break;
                                default:
                                    hideProgress();
                                    showSuccess(getString(R.string.backup_downloaded));
                                    setResult(Activity.RESULT_OK);
                                    break;
                            }
                        }
                    });
        }

        /**
         * Turning a destination on starts a flow rather than enabling it at once. The local
         * permission result comes back through onRequestPermissionsResult and the Drive sign-in
         * result through onActivityResult.
         */
        @Override
        public void onToggled(boolean enabled, int storage) {
            switch (storage) {
                case 2:
                    if (enabled) {
                        BackupService.getInstance().localBackup.requestPermission(BackupActivity.this);
                    } else {
                        BackupService.getInstance().localBackup.disableBackup();
                    }
                    break;
                case 4:
                    if (enabled) {
                        BackupService.getInstance().googleDrive.startSignIn(BackupActivity.this);
                    } else {
                        BackupService.getInstance().googleDrive.signOut();
                    }
                    break;
                case 3:
                    PurchaseChecker checker = ServiceLocator.get(PurchaseChecker.class);
                    // Dropbox needs granted purchase access as well as the toggle. When access is
                    // not granted, turning it on goes to signOut, the same as turning it off.
                    if (enabled && checker.getAccess().isGranted(true)) {
                        BackupService.getInstance().dropBox.startOAuth(ServiceLocator.getInstance().<AppBase>getSettings().getDropboxAppKey());
                    } else {
                        BackupService.getInstance().dropBox.signOut();
                    }
                    break;
            }
        }

    }

    /**
     * One instance of each per activity. viewListener is shared by the three widgets and the
     * all-backups button.
     */
    private final BackupViewListener viewListener = new BackupViewListener();
    private final BackupStateListener backupListener = new BackupStateListener();

    private void refreshButtonStates() {
        final boolean hasEnabled = BackupService.getInstance().isAnyEnabled();
        ViewUtils.setVisible(allBackupsButton, hasEnabled);
        ViewUtils.setVisible(autoBackupView, hasEnabled);
    }

    /**
     * Keys 0 to 3 are option positions. Intervals are in milliseconds held as long. For example,
     * 30 days is 2,592,000,000 ms, which is above the int maximum. The option equal to the stored
     * interval is the selected one.
     */
    private SparseArray<BackupInterval> buildFrequencyOptions() {
        final SparseArray<BackupInterval> list = new SparseArray<>();
        final long selectedInterval = BackupService.getInstance().getBackupSettings().getInterval();
        // A zero interval stands for the disabled option.
        list.put(0, new BackupInterval(0, StringUtils.getString(R.string.frequency_disabled), selectedInterval));
        list.put(1, new BackupInterval(TimeUnit.DAYS.toMillis(1), StringUtils.getString(R.string.frequency_daily), selectedInterval));
        list.put(2, new BackupInterval(TimeUnit.DAYS.toMillis(7), StringUtils.getString(R.string.frequency_weekly), selectedInterval));
        list.put(3, new BackupInterval(TimeUnit.DAYS.toMillis(30), StringUtils.getString(R.string.frequency_monthly), selectedInterval));
        return list;
    }

    @Override
    protected CheckerViewModel.Main createViewModel() {
        return new CheckerViewModel.Service();
    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout.
     */
    protected void setupViews() {
        setHomeEnabled(true);
        setTitle(R.string.backup_title);
        allBackupsButton = findViewById(R.id.all_backups_button);
        allBackupsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 is the all-destinations code, which showLastBackup fans out to the three
                // summaries when the upload succeeds.
                viewListener.onBackup(1);
            }
        });
        driveBackupView = findViewById(R.id.drive_backup_view);
        dropboxBackupView = findViewById(R.id.dropbox_backup_view);
        localBackupView = findViewById(R.id.local_backup_view);
        // The mode numbers are the same storage codes that both listeners switch on.
        dropboxBackupView.setMode(3).setListener(viewListener);
        driveBackupView.setMode(4).setListener(viewListener);
        localBackupView.setMode(2).setListener(viewListener);
        autoBackupView = findViewById(R.id.auto_backup_view);
        autoBackupView
                .setListener(new AutoBackupView.AutoBackupListener() {
                    @Override
                    public void onChanged(boolean enabled, BackupInterval state) {
                    }

                    @Override
                    public void onChanging(boolean enabled, BackupInterval state) {
                        // Turning auto-backup on schedules a periodic upload with code 1 at the
                        // chosen interval. With REPLACE, a new interval takes over from the
                        // schedule already queued instead of being ignored. Turning it off cancels
                        // the periodic upload.
                        if (enabled) {
                            UploadBackupWorker.enqueuePeriodicUpload(
                                    1,
                                    state.getMillis(),
                                    TimeUnit.MILLISECONDS,
                                    ExistingPeriodicWorkPolicy.REPLACE
                            );
                        } else {
                            UploadBackupWorker.cancelPeriodic();
                        }
                    }
                })
                .setBackupStates(buildFrequencyOptions())
                .init();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result goes to the Drive handler first, whatever its request code, and then to the
        // base class.
        BackupService.getInstance().googleDrive.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_backup);
        // setupViews comes after setContentView so its lookups find the layout's views.
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow acts like back. The base class still gets the item and its return
            // value is used.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the listener set in onResume while the screen is not in front.
        BackupService.getInstance().setProgressListener(null);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults
    ) {
        // backupListener is set as the callback just before the result is handled. Whatever the
        // local backup reports from this result therefore goes to the same listener as
        // BackupService's reports.
        BackupService.getInstance().localBackup
                .setCallback(backupListener)
                .onPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered before initServices so the states reported by it update the
        // views.
        BackupService.getInstance()
                .setProgressListener(backupListener)
                .initServices();
    }

}
