/*
 * Builds and applies backups of plants, alarms, the general alarm time and plant pictures.
 * collectBackupItems serialises a BackupData snapshot into one BackupFile and adds a file entry
 * for each large picture found on disk. restoreItems sends JSON and ZIP entries through
 * restoreBackup, which overwrites the stores and reloads alarms, and FILE entries through
 * importFile, which copies the picture into the picture store. Services are fetched from
 * app.core.ServiceLocator on each call rather than kept in fields.
 */
package app.backup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alarm.AlarmRepository;
import app.alarm.PlantDao;
import app.alarm.PlantData;
import app.alarm2.AlarmReminderService;
import app.backup3.BackupFile;
import app.backup3.BackupFile.FileType;
import app.billing.AppServices;
import app.config.BackupConstants;
import model.ItemList;

import com.fenlavo.alarm.core.SDKAlarmBootReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import media.CollectionUtils;
import media.StringUtils;

public class BackupManager {

    /**
     * Parses the entry's text as a JSONObject and applies every part of it. A parse or model
     * exception propagates out of restoreItems, and any entries after it in the list are then not
     * restored.
     */
    private void restoreBackup(@NonNull final BackupFile file) throws IllegalAccessException, InstantiationException, JSONException {
        final AppServices services = app.core.ServiceLocator.get(AppServices.class);
        final Context context = app.core.ServiceLocator.getInstance().getContext();
        final PlantDao plantDao = services.getFileManager();
        final AlarmRepository alarmDataSource = services.getCacheService();
        final String jsonContent = file.getContent();
        final JSONObject jsonObject = new JSONObject(jsonContent);
        final BackupData backupData = new BackupData(jsonObject);

        // Custom plants replace the stored set wholesale, while added plants go through
        // updateMyPlants.
        plantDao.replaceAllPlants(backupData.getCustomPlants());
        plantDao.updateMyPlants(backupData.getAddedPlants());

        final Map<String, String> maxPicturesMap = backupData.getMaxPicturesMap();
        final Map<String, String> minPicturesMap = backupData.getMinPicturesMap();
        // Only the path maps are applied here; the picture files themselves arrive as separate
        // FILE entries handled by importFile.
        services.getPictureStore().addImagePaths(maxPicturesMap, minPicturesMap);

        alarmDataSource.replaceAll(backupData.getAlarms());

        // A backup without a time gives -1 here, and -1 is passed on unchanged.
        AlarmReminderService.rememberTime(backupData.getGeneralAlarmTime());
        // Called after the alarms and the general time have been written, so whatever it loads
        // reflects the restored state.
        SDKAlarmBootReceiver.Companion.resetAndLoad(context);
    }

    private void importFile(@NonNull final BackupFile file) {
        final File fromFile = file.getFile();
        // Copies the file into the picture store; its path mapping comes from the snapshot entry,
        // not from here.
        app.core.ServiceLocator.get(AppServices.class).getPictureStore().copyToPictures(fromFile);
    }

    @NonNull
    public List<BackupFile> collectBackupItems() throws JSONException {
        final List<BackupFile> backupItems = new ArrayList<>();

        final AppServices services = app.core.ServiceLocator.get(AppServices.class);
        final PlantDao plantDao = services.getFileManager();
        final AlarmRepository alarmDataSource = services.getCacheService();

        // The no-argument constructor starts generalAlarmTime at -1, so toJson leaves it out
        // unless the remembered time is set below.
        final BackupData backupData = new BackupData();
        final ItemList<PlantData> customPlants = plantDao.getAllPlants();
        backupData.setCustomPlants(customPlants);

        final ItemList<PlantData> addedPlants = plantDao.getDuePlants();
        backupData.setAddedPlants(addedPlants);

        final ItemList<PlantData> plants = alarmDataSource.getPlants();
        backupData.setAlarms(plants);
        backupData.setMaxPicturesMap(services.getPictureStore().getMaxPictures());
        backupData.setMinPicturesMap(services.getPictureStore().getMinPictures());

        // Passing -1 as the default means a device with no remembered time keeps the key out of
        // the snapshot.
        final long generalAlarmTime = AlarmReminderService.getRememberedTime(-1);
        if (generalAlarmTime != -1L) {
            backupData.setGeneralAlarmTime(generalAlarmTime);
        }

        final String content = backupData.toJson().toString();
        // The snapshot is always the first entry. It is typed ZIP, which restoreItems handles the
        // same way as JSON.
        backupItems.add(new BackupFile(BackupConstants.BACKUP_FILE_NAME, content, FileType.ZIP));

        // Added plants come first, then custom plants. Only the path returned by getMaxPicturePath is
        // collected for each plant.
        final List<PlantData> fileItems = new ArrayList<>();
        fileItems.addAll(addedPlants);
        fileItems.addAll(customPlants);

        for (final PlantData plantData : fileItems) {
            final String imagePath = plantData.getImagePath();
            // A plant without an image path adds nothing, and a picture is added only if its file
            // exists at collection time. For example, two plants where only one has a picture on
            // disk give two entries: the snapshot and that one picture.
            if (StringUtils.isNotEmpty(imagePath)) {
                final String pathToPictureLarge = services.getPictureStore().getMaxPicturePath(imagePath);
                try {
                    final File file = new File(pathToPictureLarge);
                    if (file.exists()) {
                        backupItems.add(new BackupFile(file, FileType.FILE));
                    }
                } catch (final Throwable e) {
                    // pictures that cannot be accessed are left out of the backup
                }
            }
        }

        return backupItems;
    }

    public void restoreItems(@Nullable final List<BackupFile> backupItems) throws IllegalAccessException, InstantiationException, JSONException {
        // Null or empty input restores nothing and leaves every store untouched.
        if (CollectionUtils.isEmpty(backupItems)) {
            return;
        }

        // Entries are applied in list order, so a list built by collectBackupItems restores the
        // snapshot before copying any pictures.
        for (final BackupFile backupItem : backupItems) {
            switch (backupItem.getType()) {
                case JSON:
                case ZIP:
                    restoreBackup(backupItem);
                    break;
                case FILE:
                    importFile(backupItem);
                    break;
            }
        }
    }
}
