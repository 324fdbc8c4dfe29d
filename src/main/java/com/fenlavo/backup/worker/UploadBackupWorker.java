/*
 * Uploads backup entries in the background, either once or on a repeating schedule. Both enqueue
 * methods store the source and the "upload" action in the input data, and they require a connected
 * network unless the source is 2. The one-shot request replaces any earlier one under its unique
 * name. The periodic request uses its own unique name, and the caller picks the conflict policy.
 * doWork asks the loader to collect entries, uploads them and reports the results. It updates the
 * source's timestamp only when every item succeeded.
 */
package com.fenlavo.backup.worker;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.backup2.BackupService;
import app.backup3.BackupEntryList;
import app.backup3.ResultHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UploadBackupWorker extends Worker {

    public UploadBackupWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Cancels only the periodic schedule. One-shot uploads use a different unique name and are not
     * affected.
     */
    public static void cancelPeriodic() {
        WorkManager.getInstance().cancelUniqueWork("UploadBackupWorkerPeriodic");
    }

    public static OneTimeWorkRequest enqueueUpload(int backupSource) {

        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        // source 2 does not need a network connection
        if (backupSource != 2) {
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        }
        Constraints constraints = constraintsBuilder.build();

        Data inputData = new Data.Builder().putInt("BackupSource", backupSource).putString("BackupAction", "upload").build();

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(UploadBackupWorker.class)
                        .setConstraints(constraints)
                        .setInputData(inputData)
                        .addTag("UploadBackupWorkerOnce").build();

        WorkManager.getInstance().beginUniqueWork("UploadBackupWorkerOnce", ExistingWorkPolicy.REPLACE, request).enqueue();

        return request;
    }

    /**
     * interval and intervalUnit go straight to PeriodicWorkRequest, which applies WorkManager's
     * own minimum period. updatePolicy decides what happens to an existing schedule; for example,
     * KEEP leaves a running schedule untouched.
     */
    public static PeriodicWorkRequest enqueuePeriodicUpload(int backupSource, long interval, TimeUnit intervalUnit, ExistingPeriodicWorkPolicy updatePolicy) {
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        if (backupSource != 2) {
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        }
        Constraints constraints = constraintsBuilder.build();

        Data inputData = new Data.Builder().putInt("BackupSource", backupSource).putString("BackupAction", "upload").build();

        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(UploadBackupWorker.class, interval, intervalUnit)
                        .setConstraints(constraints)
                        .setInputData(inputData)
                        .addTag("UploadBackupWorkerPeriodic").build();

        WorkManager.getInstance().enqueueUniquePeriodicWork("UploadBackupWorkerPeriodic", updatePolicy, request);

        return request;
    }

    /**
     * The shared failure path. It tells the loader about the error, then returns a failure whose
     * output is the input data plus error_tag holding the message.
     */
    private ListenableWorker.Result failure(Throwable error, int backupSource) {
        BackupService.getInstance().getLoader().onError(error, backupSource);
        return ListenableWorker.Result.failure(new Data.Builder().putAll(getInputData()).putString("error_tag", error.getMessage()).build());
    }

    @Override
    public ListenableWorker.Result doWork() {
        int backupSource = getInputData().getInt("BackupSource", -1);
        try {
            BackupService service = BackupService.getInstance();
            BackupEntryList entryList = service.getLoader().collectEntries(backupSource);
            List<ResultHolder> result = service.upload(entryList).blockingGet();
            // onUploaded receives the full result list before the check below. The loader
            // therefore sees every item even when the run then fails.
            service.getLoader().onUploaded(result, backupSource);
            // the first failed item fails the whole run
            for (ResultHolder holder : result) {
                Object data = holder.getData();
                if (data instanceof Throwable) {
                    return failure((Throwable) data, backupSource);
                }
            }
        } catch (Throwable error) {
            return failure(error, backupSource);
        }

        // Reached only when nothing threw and no result item held a Throwable. A failed run leaves
        // the timestamp unchanged.
        BackupService.getInstance().updateTimestamp(backupSource);
        return ListenableWorker.Result.success(getInputData());
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }
}
