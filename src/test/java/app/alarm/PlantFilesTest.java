/*
 * Exports catalogue plants through PhotoSerializer into a file written by PlantDateUtils, then
 * parses that file and inserts the plants as user plants. A missing photo must not stop an export,
 * and text that is not JSON must be refused. The backup test copies the user plants, the my-plants
 * rows and the alarm rows through toJson and fromJson, changes the database, then restores it from
 * those copies through PlantDao and AlarmRepository.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.PlantDateUtils;
import app.billing.AppServices;
import app.billing.PictureManager;
import app.photo.PhotoSerializer;
import model.ItemList;

/** The .plant export and import, and the plant and alarm data of a backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlantFilesTest {

    @Test
    public void exportsSelectedPlantsToAPlantFileAndImportsItBack() throws Exception {
        PlantDao dao = Registry.init().getFileManager();
        List<PlantData> selected = List.of(dao.getPlantById(1, false), dao.getPlantById(9, false));
        PlantDateUtils files = new PlantDateUtils();
        // The file is written in two calls, empty text with true and then the plants with false,
        // and the read below must find only the plants' JSON.
        files.appendToFile("", "PLANT.plant", true);
        files.appendToFile(new PhotoSerializer().serialize(selected), "PLANT.plant", false);

        // The file is read back from the PictureManager directory.
        String text = new String(Files.readAllBytes(new File(PictureManager.Companion.getDirectory(), "PLANT.plant").toPath()));
        for (PlantData plant : new PhotoSerializer().parse(text)) {
            // The two plants come back as user plants in the order they were selected, and both
            // count under my-plants status 1.
            dao.execute(plant, "insert");
        }
        List<PlantData> imported = dao.searchPlants(3, "", "");
        assertEquals(2, imported.size());
        assertEquals("Алоэ вера", imported.get(0).getRusName());
        assertEquals("Нефролепис возвышенный", imported.get(1).getRusName());
        assertEquals(2, dao.countMyPlants(1));
    }

    @Test
    public void aPhotoMissingFromThePictureStoreDoesNotStopTheExport() throws Exception {
        PlantData plant = Registry.init().getFileManager().getPlantById(2, false);
        // snake_1 names no stored picture; serialize still succeeds and writes an empty
        // stringImage.
        plant.setImagePath("snake_1");
        JSONArray exported = new JSONArray(new PhotoSerializer().serialize(List.of(plant)));
        assertEquals("Dracaena trifasciata", exported.getJSONObject(0).getString("latName"));
        assertEquals("", exported.getJSONObject(0).getString("stringImage"));
    }

    @Test
    public void aFileThatIsNoPlantListIsRefused() {
        Registry.init();
        // Text that is not JSON makes parse throw JSONException instead of returning an empty
        // list.
        assertThrows(JSONException.class, () -> new PhotoSerializer().parse("not a plant file"));
    }

    private static <T extends PlantData> ItemList<PlantData> throughJson(List<T> plants) throws Exception {
        ItemList<PlantData> read = new ItemList<>();
        for (PlantData plant : plants) {
            PlantData copy = new PlantData();
            // Each plant gets a new object filled from its JSON, so the restore below shares no
            // objects with the database reads.
            copy.fromJson(plant.toJson());
            read.add(copy);
        }
        return read;
    }

    @Test
    public void backsUpAndRestoresThePlantAndAlarmData() throws Exception {
        AppServices services = Registry.init();
        PlantDao dao = services.getFileManager();
        AlarmRepository alarms = services.getCacheService();
        dao.updateMyPlantsStatus(2, 2);
        dao.updateDates(2, 5, 6, 7, 8, 9, 1);
        PlantData own = new PlantData();
        own.setPlantId(-1);
        own.setRusName("Basil");
        own.setLatName("Ocimum basilicum");
        own.setPlantCopyLink("123");
        dao.savePlant(own);
        PlantData alarm = dao.getPlantFrequencies(2);
        // The alarm row is built from plant 2's frequencies, with a time that is checked as text
        // after the restore.
        alarm.setAlarmTime(3600000);
        alarms.insert(alarm);

        ItemList<PlantData> custom = throughJson(dao.getAllPlants());
        ItemList<PlantData> added = throughJson(dao.getDuePlants());
        ItemList<PlantData> alarmRows = throughJson(alarms.getPlants());

        // All three additions are removed, so the restore has something to bring back.
        dao.deletePlant(dao.getLastId());
        dao.resetMyPlants(2, 0);
        alarms.deleteById(alarms.lastId());

        // Each restore call is fed its own JSON copy, and each addition must come back: the user
        // plant, the status 2 row with its dates, and the alarm.
        dao.replaceAllPlants(custom);
        dao.updateMyPlants(added);
        alarms.replaceAll(alarmRows);
        assertEquals(List.of("Basil"), List.of(dao.searchPlants(3, "", "").get(0).getRusName()));
        assertEquals(1, dao.countMyPlants(2));
        assertEquals("7", dao.getMyPlants().get(0).getDateCutting());
        assertEquals(1, alarms.getAlarms().size());
        assertEquals("3600000", alarms.getAlarms().get(0).getTime());
        // hasAlarm finds the row by plant 2's Latin name and link 0.
        assertTrue(alarms.hasAlarm("Dracaena trifasciata", "0"));
    }
}
