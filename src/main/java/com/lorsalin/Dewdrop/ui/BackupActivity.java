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
import com.lorsalin.Dewdrop.helper.SettingsHelper;
import com.fenlavo.backup.BackupManager;
import com.fenlavo.backup.listener.OnBackupStateListener;
import com.fenlavo.backup.model.BackupFrequency;
import com.fenlavo.backup.widget.AutoBackupView;
import com.fenlavo.backup.widget.BackupView;
import com.fenlavo.backup.worker.DownloadBackupWorker;
import com.fenlavo.backup.worker.UploadBackupWorker;
import com.fenlavo.common.manager.CommonManager;
import com.fenlavo.common.view.activity.BaseActivity;
import com.fenlavo.common.view.viewmodel.CheckerViewModel;
import com.fenlavo.core.utils.DateUtils;
import com.fenlavo.core.utils.LogUtils;
import com.fenlavo.core.utils.ResourceUtils;
import com.fenlavo.view.util.ViewUtils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

// Backup sources: 1 = all services, 2 = local, 3 = Dropbox, 4 = Drive, 10 = Drive and Dropbox.
public class BackupActivity extends BaseActivity {

    /**
     * One listener serves the three service views and the all-backups button, so the source code
     * it receives picks the service.
     */
    private final BackupViewListener backupViewListener = new BackupViewListener();
    /**
     * Registered with BackupManager in onResume and removed in onPause. It is also set on the
     * local service when a permission result arrives.
     */
    private final BackupStateListener stateListener = new BackupStateListener();

    private Button allBackupsButton;
    private BackupView dropboxBackupView;
    private BackupView driveBackupView;
    private BackupView localBackupView;
    private AutoBackupView autoBackupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_backup);
        initViews();
    }

    protected void initViews() {
        setHomeButtonVisible(true);
        setTitle(R.string.backup_title);
        allBackupsButton = (Button) findViewById(R.id.all_backups_button);
        allBackupsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source 1 uploads to every service at once.
                backupViewListener.onUpload(1);
            }
        });
        dropboxBackupView = (BackupView) findViewById(R.id.dropbox_backup_view);
        driveBackupView = (BackupView) findViewById(R.id.drive_backup_view);
        localBackupView = (BackupView) findViewById(R.id.local_backup_view);
        // These source codes must match the case labels in onSwitchChanged, showLastBackupDate and
        // onBackupStateChanged.
        dropboxBackupView.setBackupSource(3).setListener(backupViewListener);
        driveBackupView.setBackupSource(4).setListener(backupViewListener);
        localBackupView.setBackupSource(2).setListener(backupViewListener);

        autoBackupView = (AutoBackupView) findViewById(R.id.auto_backup_view);
        autoBackupView.setListener(new AutoBackupView.OnAutoBackupListener() {
            @Override
            public void onFrequencyChanged(boolean changed, BackupFrequency frequency) {

            }

            @Override
            public void onAutoBackupChanged(boolean changed, BackupFrequency frequency) {
                // REPLACE swaps any existing periodic upload for the new interval. The interval is
                // in milliseconds, e.g. daily is 86,400,000. When changed is false, the schedule
                // is dropped.
                if (changed) {
                    UploadBackupWorker.schedule(1, frequency.getInterval(), TimeUnit.MILLISECONDS, ExistingPeriodicWorkPolicy.REPLACE);
                } else {
                    UploadBackupWorker.cancelSchedule();
                }
            }
        }).setFrequencies(buildFrequencyOptions()).update();
    }

    /**
     * Keys 0 to 3 index the choices in the view. Every option carries the same last auto-backup
     * time, read once when the options are built.
     */
    private SparseArray<BackupFrequency> buildFrequencyOptions() {
        SparseArray<BackupFrequency> options = new SparseArray<>();
        long lastBackup = BackupManager.getInstance().getAutoBackupPreferences().getLastBackupTime();
        // An interval of 0 marks the disabled option.
        options.put(0, new BackupFrequency(0L, ResourceUtils.getString(R.string.frequency_disabled), lastBackup));
        // 1 day is 86,400,000 ms, 7 days is 604,800,000 ms and 30 days is 2,592,000,000 ms, so the
        // values need a long.
        options.put(1, new BackupFrequency(TimeUnit.DAYS.toMillis(1), ResourceUtils.getString(R.string.frequency_daily), lastBackup));
        options.put(2, new BackupFrequency(TimeUnit.DAYS.toMillis(7), ResourceUtils.getString(R.string.frequency_weekly), lastBackup));
        options.put(3, new BackupFrequency(TimeUnit.DAYS.toMillis(30), ResourceUtils.getString(R.string.frequency_monthly), lastBackup));
        return options;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the item still goes on to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registering on every resume and refreshing brings the views up to date with changes
        // made while paused.
        BackupManager.getInstance().setListener(stateListener).refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no listener while paused, state callbacks stop reaching these views.
        BackupManager.getInstance().setListener((OnBackupStateListener) null);
    }

    /**
     * Uploading to all services and auto backup are enabled only while at least one service is
     * connected.
     */
    private void updateEnabledState() {
        boolean enabled = BackupManager.getInstance().hasConnectedService();
        ViewUtils.setEnabled(allBackupsButton, enabled);
        ViewUtils.setEnabled(autoBackupView, enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drive sees the result before the base class does.
        BackupManager.getInstance().drive.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A permission result is delivered before onResume, while the BackupManager listener is
        // still cleared, so the listener is set on the local service here.
        BackupManager.getInstance().local.setListener(stateListener).onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void observeViewModel() {

    }

    @Override
    protected CheckerViewModel.Main createCheckerViewModel() {
        return new CheckerViewModel.Service();
    }

    private class BackupViewListener implements BackupView.OnBackupActionListener {

        @Override
        public void onSwitchChanged(boolean on, int service) {
            // Switching Dropbox on with no network goes to disconnect instead of authorize.
            switch (service) {
                case 2:
                    if (on) {
                        BackupManager.getInstance().local.connect(BackupActivity.this);
                    } else {
                        BackupManager.getInstance().local.disconnect();
                    }
                    break;
                case 4:
                    if (on) {
                        BackupManager.getInstance().drive.connect(BackupActivity.this);
                    } else {
                        BackupManager.getInstance().drive.disconnect();
                    }
                    break;
                case 3:
                    if (on && CommonManager.getInstance().networkChecker.check(true)) {
                        BackupManager.getInstance().dropbox.authorize(SettingsHelper.INSTANCE.getConfig().getDropboxKey());
                    } else {
                        BackupManager.getInstance().dropbox.disconnect();
                    }
                    break;
            }
        }

        @Override
        public void onUpload(final int backupSource) {
            // Each tap starts a new work request with its own observer. The observer is tied to
            // this activity's lifecycle.
            UUID workID = UploadBackupWorker.start(backupSource).getId();
            WorkManager.getInstance().getWorkInfoByIdLiveData(workID).observe(BackupActivity.this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(@Nullable WorkInfo workInfo) {
                    // WorkInfo can arrive as null before the work is known.
                    if (workInfo == null) {
                        return;
                    }
                    LogUtils.log("UploadBackupWorker", "onChanged: " + workInfo.toString());
                    WorkInfo.State state = workInfo.getState();
                    switch (state) {
                        case RUNNING:
                            showProgress(getString(R.string.backup_uploading));
                            break;
                        // Progress appears only once the work is running.
                        case ENQUEUED:
                            break;
                        case FAILED:
                            hideProgress();
                            // The worker's error text is read from "error_tag". If it is absent or
                            // empty, the generic failure string is used.
                            String message = workInfo.getOutputData().getString("error_tag");
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.backup_upload_failed);
                            }
                            showError(new RuntimeException(message));
                            break;
                        // Any state not listed above, such as CANCELLED or BLOCKED, also takes
                        // this branch.
                        case SUCCEEDED:
                        default:
                            hideProgress();
                            showMessage(getString(R.string.backup_uploaded));
                            // Defaults to -1 when the worker did not output a source, and -1
                            // matches no case below.
                            int currentServiceType = workInfo.getOutputData().getInt("BackupSource", -1);
                            showLastBackupDate(currentServiceType);
                            break;
                    }
                }

                private void showLastBackupDate(int serviceType) {
                    long backupDate = BackupManager.getInstance().getLastBackupTime(serviceType);
                    // -1 means no backup time is recorded, so no date is shown.
                    if (backupDate != -1) {
                        String text = DateUtils.format(new Date(backupDate), DateUtils.getDefaultFormat());
                        switch (serviceType) {
                            case 2:
                                localBackupView.setLastBackupDate(text);
                                break;
                            case 4:
                                driveBackupView.setLastBackupDate(text);
                                break;
                            case 3:
                                dropboxBackupView.setLastBackupDate(text);
                                break;
                            // Source 1 updates every connected service's view. Source 10 updates
                            // only Drive and Dropbox.
                            case 1:
                                if (BackupManager.getInstance().local.isConnected()) {
                                    localBackupView.setLastBackupDate(text);
                                }
                                if (BackupManager.getInstance().drive.isConnected()) {
                                    driveBackupView.setLastBackupDate(text);
                                }
                                if (BackupManager.getInstance().dropbox.isConnected()) {
                                    dropboxBackupView.setLastBackupDate(text);
                                }
                                break;
                            case 10:
                                if (BackupManager.getInstance().drive.isConnected()) {
                                    driveBackupView.setLastBackupDate(text);
                                }
                                if (BackupManager.getInstance().dropbox.isConnected()) {
                                    dropboxBackupView.setLastBackupDate(text);
                                }
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onDownload(final int backupSource) {
            UUID workID = DownloadBackupWorker.start(backupSource).getId();
            WorkManager.getInstance().getWorkInfoByIdLiveData(workID).observe(BackupActivity.this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(@Nullable WorkInfo workInfo) {
                    if (workInfo == null) {
                        return;
                    }
                    LogUtils.log("DownloadBackupWorker", "onChanged: " + workInfo.toString());
                    WorkInfo.State state = workInfo.getState();
                    switch (state) {
                        case RUNNING:
                            showProgress(getString(R.string.backup_downloading));
                            break;
                        case ENQUEUED:
                            break;
                        case FAILED:
                            hideProgress();
                            String message = workInfo.getOutputData().getString("error_tag");
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.backup_download_failed);
                            }
                            showError(new RuntimeException(message));
                            break;
                        case SUCCEEDED:
                        default:
                            hideProgress();
                            showMessage(getString(R.string.backup_downloaded));
                            // RESULT_OK tells the launching activity that a backup was restored.
                            setResult(Activity.RESULT_OK);
                            break;
                    }
                }
            });
        }

    }

    private class BackupStateListener implements OnBackupStateListener {

        @Override
        public void onBackupStateChanged(int backup, boolean backuped, long time, @Nullable Throwable error) {
            // Only codes 2, 3 and 4 update a view. Other codes still refresh the enabled state and
            // show any error.
            switch (backup) {
                case 2:
                    localBackupView.setConnected(backuped);
                    // A date is shown only when connected and when a time exists. A time of 0
                    // means none.
                    if (time != 0 && backuped) {
                        String lastDate = DateUtils.format(new Date(time), DateUtils.getDefaultFormat());
                        localBackupView.setLastBackupDate(lastDate);
                    }
                    break;
                case 4:
                    driveBackupView.setConnected(backuped);
                    if (time != 0 && backuped) {
                        String lastDate = DateUtils.format(new Date(time), DateUtils.getDefaultFormat());
                        driveBackupView.setLastBackupDate(lastDate);
                    }
                    break;
                case 3:
                    dropboxBackupView.setConnected(backuped);
                    if (time != 0 && backuped) {
                        String lastDate = DateUtils.format(new Date(time), DateUtils.getDefaultFormat());
                        dropboxBackupView.setLastBackupDate(lastDate);
                    }
                    break;
            }

            // Re-evaluated after every state change, because connecting or disconnecting any
            // service can change it.
            updateEnabledState();

            if (error != null) {
                showError(error);
            }
        }

    }

}
