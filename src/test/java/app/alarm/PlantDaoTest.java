/*
 * Runs PlantDao against the packaged catalogue of 12 plants, and each test starts with
 * Registry.init(). searchPlants takes a list selector, a name text and a category. As these tests
 * use it, the selector is 0 for the catalogue, 1 for my plants in any status and 3 for the user's
 * own plants. Results are compared as lists of Russian names, so the order matters.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorsalin.Dewdrop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The catalogue, my plants, the user's own plants and the care dates, on the packaged database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlantDaoTest {

    private static List<String> names(List<PlantData> plants) {
        List<String> names = new ArrayList<>();
        for (PlantData plant : plants) names.add(plant.getRusName());
        return names;
    }

    /** An info section's title, as the resources give it. */
    private static String infoTitle(int index) {
        // The titles come from the string array, so the test follows the resources rather than
        // fixed text.
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.plant_info_array)[index];
    }

    private static PlantData userPlant(String rusName, String latName, String copyLink) {
        PlantData plant = new PlantData();
        // Id -1 makes savePlant insert a new row, while a plant with a stored id is updated: after
        // one edit and one duplicate, only two rows exist.
        plant.setPlantId(-1);
        plant.setRusName(rusName);
        plant.setLatName(latName);
        plant.setPlantCopyLink(copyLink);
        return plant;
    }

    @Test
    public void searchesTheCatalogueByNameAndByCategory() {
        PlantDao dao = Registry.init().getFileManager();
        List<PlantData> found = new ArrayList<>();
        // found is checked right after the call, so the matches must have been delivered by the
        // time it returns.
        dao.searchPlantsAsync(0, "фикус", "", found::add);
        assertEquals(List.of("Фикус Бенджамина"), names(found));
        assertEquals(List.of("Нефролепис возвышенный", "Орхидея фаленопсис", "Хлорофитум хохлатый", "Хризалидокарпус (Пальма арека)"),
                names(dao.searchPlants(0, "", "безопасно для животных")));
        // Upper-case text still finds the mixed-case name.
        assertEquals(List.of("Хризалидокарпус (Пальма арека)"), names(dao.searchPlants(0, "ПАЛЬМА", "безопасно для животных")));
        // This category returns all 12, like the empty one used elsewhere.
        assertEquals(12, dao.searchPlants(0, "", "Без фильтра").size());
    }

    @Test
    public void readsOnePlantWithItsInfoSectionsAndTheSicknessList() {
        PlantDao dao = Registry.init().getFileManager();
        PlantData plant = dao.getPlant(6);
        assertEquals("Monstera deliciosa", plant.getLatName());
        assertEquals("monstera_deliciosa", plant.getPhotoName());
        ArrayList<ArrayList<String>> info = dao.getPlantInfo(6);
        // The last list holds the section titles, and the lists before it share that indexing, so
        // info.get(4) is the section titled titles.get(4).
        ArrayList<String> titles = info.get(info.size() - 1);
        assertEquals(14, titles.size());
        assertEquals(infoTitle(4), titles.get(4));
        assertTrue(info.get(4).get(0).startsWith("'Thai Constellation'"));
        ArrayList<ArrayList<String>> sickness = dao.getCarantineInfo();
        // Index 6 holds the six sickness names, while index 0 begins with description text.
        assertEquals(List.of("Паутинный клещ", "Мучнистый червец", "Щитовка", "Грибные комарики", "Корневая гниль", "Мучнистая роса"), sickness.get(6));
        assertTrue(sickness.get(0).get(0).startsWith("Крошечные клещи"));
    }

    @Test
    public void addsToMyPlantsAndRemovesWithTheCounts() {
        PlantDao dao = Registry.init().getFileManager();
        // Statuses 1 and 2 both show in searchPlants(1), while countMyPlants counts one status at
        // a time.
        dao.updateMyPlantsStatus(3, 1);
        dao.updateMyPlantsStatus(7, 2);
        assertEquals(1, dao.countMyPlants(1));
        assertEquals(1, dao.countMyPlants(2));
        assertEquals(List.of("Фикус Бенджамина", "Хлорофитум хохлатый"), names(dao.searchPlants(1, "", "")));
        // Only plant 3 leaves the list; plant 7 stays.
        dao.resetMyPlants(3, 0);
        assertEquals(0, dao.countMyPlants(1));
        assertEquals(List.of("Фикус Бенджамина"), names(dao.searchPlants(1, "", "")));
    }

    @Test
    public void createsEditsDuplicatesAndDeletesAUsersPlant() {
        PlantDao dao = Registry.init().getFileManager();
        dao.savePlant(userPlant("Basil", "Ocimum basilicum", "1700000000000"));
        // getLastId returns the row just inserted, and later steps reuse that id.
        int id = dao.getLastId();
        PlantData saved = dao.getPlantById(id, true);
        saved.setRusName("Sweet basil");
        dao.savePlant(saved);
        dao.duplicatePlant(id);
        List<String> copies = names(dao.searchPlants(3, "", ""));
        assertEquals(2, copies.size());
        assertEquals("Sweet basil", copies.get(0));
        // The duplicate is the name plus a space and more text, listed after the original.
        assertTrue(copies.get(1).startsWith("Sweet basil "));
        dao.deletePlant(id);
        // After the first delete, getLastId is expected to point at the duplicate.
        dao.deletePlant(dao.getLastId());
        assertTrue(dao.searchPlants(3, "", "").isEmpty());
        // Deleting the user's plants leaves all 12 catalogue rows.
        assertEquals(12, dao.searchPlants(0, "", "").size());
    }

    @Test
    public void setsAndResetsTheCareDates() {
        PlantDao dao = Registry.init().getFileManager();
        dao.updateMyPlantsStatus(5, 2);
        // Arguments are the plant id, five care dates and the day the plant was added, in the
        // order of the getters below.
        dao.updateDates(5, 100, 101, 102, 103, 104, 99);
        PlantData plant = dao.getMyPlants().get(0);
        assertEquals(List.of("100", "101", "102", "103", "104", "99"), List.of(plant.getDateWatering(), plant.getDateSpraying(),
                plant.getDateCutting(), plant.getDateFertilizing(), plant.getDateReplant(), plant.getAddPlantDay()));
        // -1 keeps the day the plant was added
        dao.updateDates(5, 120, 101, 102, 103, 104, -1);
        plant = dao.getMyPlants().get(0);
        assertEquals("120", plant.getDateWatering());
        assertEquals("99", plant.getAddPlantDay());
    }

    @Test
    public void linkedInfoKeepsEachTitleWithItsSection() {
        PlantDao dao = Registry.init().getFileManager();
        PlantData linked = userPlant("My aloe", "Aloe brevifolia", "5");
        linked.setWatering("id_link Aloe%");
        // With id_link in the watering field, getPlantInfo fills sections with text that this
        // plant never had; the test finds each section by its title's index, so titles and
        // sections must stay aligned.
        dao.savePlant(linked);
        ArrayList<ArrayList<String>> info = dao.getPlantInfo(dao.getLastId());
        ArrayList<String> titles = info.get(info.size() - 1);
        assertTrue(info.get(titles.indexOf(infoTitle(4))).get(0).startsWith("Aloe vera var. chinensis"));
        assertTrue(info.get(titles.indexOf(infoTitle(5))).get(0).startsWith("Поливайте обильно"));
    }

    @Test
    public void findsAPlantWhoseCopyLinkIsZeroByItsName() {
        PlantDao dao = Registry.init().getFileManager();
        dao.execute(userPlant("Basil", "Ocimum basilicum", null), "insert");
        // A plant inserted with a null copy link is found with link 0, as is catalogue plant 7; a
        // link that matches nothing gives -100.
        assertEquals(dao.getLastId(), dao.getPlantId("Basil", "0"));
        assertEquals(7, dao.getPlantId("Фикус Бенджамина", "0"));
        assertEquals(-100, dao.getPlantId("Basil", "1700000000000"));
    }

    @Test
    public void dueCheckCountsDaysInTheMonthsInterval() {
        // The interval list and its divider come from the hidden configuration; this one is test input.
        PlantDao dao = Registry.init("{\"p2\": \",\"}").getFileManager();
        dao.updateMyPlantsStatus(7, 2);
        PlantData plant = new PlantData();
        plant.setPlantId(7);
        // Twelve intervals of 3, one per month, divided by the comma from the test config.
        plant.setFreqWatering("3,3,3,3,3,3,3,3,3,3,3,3");
        dao.updateFrequencies(plant);
        dao.updateDates(7, 10, 10, 10, 10, 10, -1);
        // Counting from day 10 with an interval of 3, day 16 is due while day 15 and day 10 are
        // not.
        assertTrue(dao.checkDueDates(0, 16));
        assertFalse(dao.checkDueDates(0, 15));
        assertFalse(dao.checkDueDates(0, 10));
    }
}
