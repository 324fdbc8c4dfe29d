/*
 * Runs a one-shot restore of backup data in the background through WorkManager. enqueueDownload
 * puts the source and the action into the request's input data. It enqueues the request as unique
 * work, so each new call replaces any earlier download. doWork reads the source back, blocks on
 * the BackupService download and hands the result to the loader. Any error is reported to the
 * loader as well.
 */
package com.fenlavo.backup.worker;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.backup2.BackupService;
import app.backup3.BackupEntryList;

public class DownloadBackupWorker extends Worker {


    public DownloadBackupWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * The returned request's id identifies the enqueued work. The tag and the unique work name are
     * the same string.
     */
    public static OneTimeWorkRequest enqueueDownload(int backupSource) {

        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        // source 2 does not need a network connection
        if (backupSource != 2) {
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        }
        Constraints constraints = constraintsBuilder.build();

        Data inputData = new Data.Builder().putInt("BackupSource", backupSource).putString("BackupAction", "download").build();

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(DownloadBackupWorker.class)
                        .setConstraints(constraints)
                        .setInputData(inputData)
                        .addTag("DownloadBackupWorkerOnce").build();

        // With REPLACE, an earlier download enqueued under this name is cancelled and replaced by
        // this request.
        WorkManager.getInstance().beginUniqueWork("DownloadBackupWorkerOnce", ExistingWorkPolicy.REPLACE, request).enqueue();

        return request;
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The value is -1 when the input has no source, and it is then passed on to the service
        // unchanged.
        int backupSource = getInputData().getInt("BackupSource", -1);
        try {
            BackupService service = BackupService.getInstance();
            // Blocks the worker thread until the download finishes. Any throwable, a failed blockingGet
            // included, goes to onError below.
            BackupEntryList result = service.download(backupSource).blockingGet();
            service.getLoader().onRestored(result, backupSource);
        } catch (Throwable error) {
            BackupService.getInstance().getLoader().onError(error, backupSource);
            // The failure output keeps all input keys and adds error_tag with the throwable's
            // message, which may be null.
            return ListenableWorker.Result.failure(new Data.Builder().putAll(getInputData()).putString("error_tag", error.getMessage()).build());
        }
        // The success output echoes the input data back.
        return ListenableWorker.Result.success(getInputData());
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }
}
