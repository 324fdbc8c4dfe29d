/*
 * Connects the backup task's callbacks to this app's data. collectEntries gathers BackupManager's
 * items and files them under one or more destination keys chosen by the requested type. onRestored
 * hands the entries stored under a type back to BackupManager, and onUploaded logs an analytics
 * event labelled by the type. Both collectEntries and onRestored use the one BackupManager created
 * with the handler.
 */
package app.backup;

import androidx.annotation.NonNull;

import app.backup2.BackupTask.ResultListener;
import app.backup3.BackupEntryList;
import app.backup3.BackupFile;
import app.backup3.ResultHolder;

import java.util.List;

import org.json.JSONException;

public class BackupEventHandler implements ResultListener {

    @NonNull
    private final BackupManager backupManager = new BackupManager();

    @Override
    public void onUploaded(final List<ResultHolder> results, final int backupType) {
        String actionLabel = "";
        // Types not listed leave the label empty, so the event is still logged, with an empty
        // string.
        switch (backupType) {
            case -1:
                actionLabel = "NONE";
                break;
            case 10:
                actionLabel = "CLOUDS";
                break;
            case 2:
                actionLabel = "LOCAL";
                break;
            case 3:
                actionLabel = "DROPBOX";
                break;
            case 4:
                actionLabel = "DRIVE";
                break;
            case 1:
                actionLabel = "ALL";
                break;
        }

        app.core.ServiceLocator.get(app.billing.AppServices.class).getAnalytics().logEvent("BACKUP", actionLabel);
    }

    @Override
    public void onRestored(final BackupEntryList backupEntryList, final int backupType) throws IllegalAccessException, InstantiationException, JSONException {
        // Only entries stored under exactly backupType are read, so this key must match one used
        // by collectEntries.
        final List<BackupFile> restoredEntries = backupEntryList.getEntries(backupType);
        this.backupManager.restoreItems(restoredEntries);
    }

    @Override
    public void onError(final Throwable e, final int backupType) {
        // errors are ignored
    }

    @NonNull
    @Override
    public BackupEntryList collectEntries(final int backupType) throws JSONException {
        final BackupEntryList response = new BackupEntryList();
        final List<BackupFile> backupItems = this.backupManager.collectBackupItems();
        // The same item list goes under each destination key: type 1 fills keys 2, 3 and 4, type
        // 10 fills keys 3 and 4, and any other type, including -1, returns an empty
        // BackupEntryList. The items are collected before the switch, so that work happens even
        // for an unmatched type.
        switch (backupType) {
            case 2:
                response.putEntries(2, backupItems);
                break;
            case 3:
                response.putEntries(3, backupItems);
                break;
            case 4:
                response.putEntries(4, backupItems);
                break;
            case 1:
                response.putEntries(2, backupItems);
                response.putEntries(3, backupItems);
                response.putEntries(4, backupItems);
                break;
            case 10:
                response.putEntries(3, backupItems);
                response.putEntries(4, backupItems);
                break;
        }

        return response;
    }
}
