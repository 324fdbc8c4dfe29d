/*
 * Runs the main screen the way a person would: the launcher intent opens LoadingActivity, and the
 * activity that LoadingActivity starts then becomes MainActivity. From there the tests tap the
 * drawer, lists, menu items and dialogs, and check the fragment tagged "fragment", the visible
 * views and the stored plant data. start() makes AsyncTasks run on the calling thread, puts the
 * instrumentation in touch mode and loads CONFIG into AppConfig before any screen exists. open()
 * fills controller and activity, and every helper reads them, so each test must call open() first.
 * Pictures replaces MediaStore's provider for the gallery tests, and idle(millis) moves the looper
 * clock forward so that delayed work and animations finish.
 */
package com.lorsalin.Dewdrop.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;
import androidx.work.impl.WorkManagerImpl;

import com.lorsalin.Dewdrop.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.alarm.PlantDao;
import app.alarm.PlantData;
import app.billing.AppServices;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.dialog.HelpDialog;
import app.photo.PhotoSerializer;
import app.plant.ui.MenuAdapter;
import app.plant.ui.PlantListAdapter;
import app.plant.ui2.ImageGalleryFragment;
import app.plant.ui2.ListHost;
import app.plant.ui2.PlantCreateFragment;
import app.plant.ui2.PlantEditorFragment;
import app.plant.ui2.PlantInfoFragment;
import media.AppSettings;
import media.MediaStoreWriter;

/**
 * The main screen's jobs as a user does them: the launcher opens MainActivity, then taps. Due
 * dates and care frequencies rest on the hidden configuration, so the tests load their own: days
 * counted from 1970, months split by ",".
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The p11 entry is twelve "0" values joined by ",", the separator that p2 holds, so the care
     * frequencies parse to one zero per month.
     */
    private static final String CONFIG = "{\"p2\":\",\",\"p5\":1900,\"p8\":86400000,\"p10\":\"null\",\"p11\":\""
            + String.join(",", Collections.nCopies(12, "0")) + "\"}";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Set before any screen is built and cleared in forgetWorkManager, so it applies to this
        // test only.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Background work of every AsyncTask then runs at once on the thread that starts it, and
        // its results are ready after the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A finger, not a keyboard: lists then select no row (and no header) by themselves.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // getDeclaredMethod with setAccessible reaches loadFromJson whatever its access, and the
        // config is loaded into the same AppConfig the app gets from ServiceLocator.
        Method load = AppConfig.class.getDeclaredMethod("loadFromJson", JSONObject.class);
        load.setAccessible(true);
        load.invoke(ServiceLocator.get(AppConfig.class), new JSONObject(CONFIG));
    }

    @After
    public void forgetWorkManager() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Removes the WorkManager the app built during the test, so the next test's application
        // builds its own.
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    /** Lets the time pass; the drawer's slide is drawn once at its end. */
    private void idle(long millis) {
        // Moves the main looper's clock forward, running every task that comes due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The activity is still null while open() waits for LoadingActivity, so the drawer step
        // runs only once a main screen exists.
        if (activity != null) {
            activity.findViewById(R.id.drawer_layout).computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** For the pictures, which are stored on other threads. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 tries of 10 ms sleep plus 10 ms of looper time, giving other threads time to
        // store pictures and the main thread time to show them.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The launcher unpacks the catalogue and opens the main screen. */
    private MainActivity open(boolean showMenu) {
        Application app = RuntimeEnvironment.getApplication();
        // With true, the drawer test finds the drawer open after startup; the other tests pass
        // false.
        AppSettings.getInstance().getPreferences().putBoolean("hideShowMenuCheckbox", showMenu);
        // The launch intent is resolved from the manifest, so the test starts from the same
        // activity a launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Gives LoadingActivity time to unpack the catalogue and start the next activity, whose
        // intent is then used to build MainActivity.
        idle(2500);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
        activity = controller.get();
        idle(100);
        return activity;
    }

    private Fragment screen() {
        // Every full-screen page is added under the tag "fragment"; large screens put a second
        // page under "second_fragment".
        return activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    private void menu(int id) {
        // Fires the options menu item as if it were tapped, then lets 500 ms pass for the fragment
        // change to finish.
        shadowOf(activity).clickMenuItem(id);
        idle(500);
    }

    private static PlantDao plants() {
        return ServiceLocator.get(AppServices.class).getFileManager();
    }

    private void answer(int button) {
        // Always the latest alert dialog, so a test calls this only after the action that opens
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(100);
    }

    /** Opens a catalogue plant's info from the list, found by its name. */
    private void openPlant(String name) {
        // Switches to the whole catalogue first, so any catalogue plant can be found by name,
        // whether or not it is one of the user's.
        click(R.id.all_plants_button);
        ListView plants = list(R.id.my_plants_listview);
        for (int i = 0; i < plants.getAdapter().getCount(); i++) {
            if (((PlantData) plants.getAdapter().getItem(i)).getRusName().equals(name)) {
                // Every row whose name matches is clicked, with a null view; the loop does not
                // stop at the first match.
                plants.performItemClick(null, i, i);
            }
        }
        idle(100);
    }

    /** The form's rows, typed into as a user does. */
    private void type(int row, String value) {
        // getChildAt counts only the rows laid out on screen, not adapter positions, so a row must
        // be visible to be typed into.
        ListView form = list(R.id.form_list);
        ((EditText) form.getChildAt(row).findViewById(R.id.edit_plant)).setText(value);
    }

    @Test
    public void drawerOpensAndSwitchesScreensMarkingTheRow() {
        // Passing true here is what makes the drawer open after startup.
        open(true);
        idle(1500);
        assertTrue(activity.isDrawerOpen());
        assertEquals(activity.getString(R.string.app_name), text(R.id.title));
        ListView drawer = list(R.id.left_drawer);
        MenuAdapter menu = (MenuAdapter) ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
        // Drawer position 3 opens settings and position 0 the plant list; the menu adapter keeps
        // the tapped position as selected, and the drawer closes.
        drawer.performItemClick(null, 3, 3);
        idle(500);
        assertTrue(screen() instanceof app.plant.ui2.SettingsFragment);
        assertEquals(3, menu.getSelectedPosition());
        assertFalse(activity.isDrawerOpen());
        drawer.performItemClick(null, 0, 0);
        idle(500);
        assertTrue(screen() instanceof ListHost);
        assertEquals(0, menu.getSelectedPosition());
    }

    @Test
    public void listShowsCatalogueAndMyPlantsAndSearchNarrowsIt() {
        open(false);
        ListView plants = list(R.id.my_plants_listview);
        // My plants start empty; the all-plants button shows the 12 catalogue plants, and
        // searching "фикус" leaves one.
        assertEquals(0, plants.getAdapter().getCount());
        click(R.id.all_plants_button);
        assertEquals(12, plants.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_add_message).getVisibility());
        menu(R.id.action_search);
        activity.searchEdit.setText("фикус");
        idle(100);
        assertEquals(1, plants.getAdapter().getCount());
        // My plants are empty, so a search there shows the empty list's message.
        click(R.id.back_button);
        click(R.id.my_plants_button);
        menu(R.id.action_search);
        activity.searchEdit.setText("фикус");
        idle(100);
        assertEquals(0, plants.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_add_message).getVisibility());
    }

    @Test
    public void plantInfoShowsSectionsAddsAndRemovesThePlant() {
        open(false);
        openPlant("Фикус Бенджамина");
        assertTrue(screen() instanceof PlantInfoFragment);
        assertEquals("Фикус Бенджамина", text(R.id.title));
        assertEquals("Ficus benjamina", text(R.id.subtitle));
        ExpandableListView sections = activity.findViewById(R.id.list_plant_info);
        assertEquals(View.VISIBLE, sections.getVisibility());
        assertTrue(sections.getExpandableListAdapter().getGroupCount() > 3);
        click(R.id.info_button);
        assertEquals(View.VISIBLE, list(R.id.list_plant_info_short).getVisibility());

        // Adding the open plant marks catalogue plant 7 as mine ("1"); after 2000 ms a dialog asks
        // a question, which is answered with the negative button.
        click(R.id.add_plant_button);
        assertEquals("1", plants().getPlant(7).getMyPlants());
        idle(2000);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Растение добавлено", ShadowToast.getTextOfLatestToast());

        // The sickness list: quarantine on, then one sickness checked.
        click(R.id.carantine);
        ListView sicknesses = list(R.id.list_carantine_new);
        assertEquals(View.VISIBLE, sicknesses.getVisibility());
        // Turning quarantine on stores "-100"; checking the item at adapter position 2 stores a
        // list that begins "false true ".
        assertEquals("-100", plants().getPlant(7).getQuarantine());
        ((CheckBox) sicknesses.getAdapter().getView(2, null, sicknesses)).performClick();
        assertTrue(plants().getPlant(7).getQuarantine().startsWith("false true "));

        // Taking the plant out of my plants sets it back to "0" and its quarantine to "100".
        click(R.id.add_plant_button);
        assertEquals("0", plants().getPlant(7).getMyPlants());
        assertEquals("100", plants().getPlant(7).getQuarantine());
    }

    @Test
    public void galleryTakesAPickedPictureAppliesAndDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers Pictures under MediaStore's authority, so the app's picture saves go to files
        // this test can see and delete.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(false);
        // Plant 1 is marked as mine before its page opens, so its gallery is reachable from the
        // info page.
        plants().updateMyPlantsStatus(1, 1);
        openPlant("Алоэ вера");
        click(R.id.photo_button);
        assertTrue(screen() instanceof ImageGalleryFragment);
        // The capture button shows once the gallery has found no pictures for this plant.
        await(() -> activity.findViewById(R.id.capture_center_button).getVisibility() == View.VISIBLE);

        menu(R.id.action_open);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File picked = new File(app.getExternalCacheDir(), "garden.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40 by 30 JPEG is written, because the gallery decodes what it is given.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

        menu(R.id.action_done);
        // Confirming applies the picture: the plant's image path becomes a new file named after
        // the latin name, "Aloe vera_" followed by something and ".jpg".
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(500);
        assertTrue(screen() instanceof PlantInfoFragment);
        String image = plants().getPlant(1).getImagePath();
        assertTrue(image.startsWith("Aloe vera_") && image.endsWith(".jpg"));

        click(R.id.photo_button);
        await(() -> activity.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE);
        menu(R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> activity.findViewById(R.id.capture_center_button).getVisibility() == View.VISIBLE);
        // Deleting the only picture brings back the capture button and clears the plant's image
        // path to an empty string.
        assertEquals("", plants().getPlant(1).getImagePath());
    }

    @Test
    public void galleryOpensThePickerWhenTheSystemRefusesTheOldStoragePermission() throws Exception {
        open(false);
        plants().updateMyPlantsStatus(1, 1);
        openPlant("Алоэ вера");
        click(R.id.photo_button);
        await(() -> activity.findViewById(R.id.capture_center_button).getVisibility() == View.VISIBLE);

        // From Android 13 on, the system refuses READ_EXTERNAL_STORAGE at once.
        menu(R.id.action_open);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No permission is granted here; the denial is delivered by hand, and the gallery must
        // still open the document picker.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(100);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** A picture whose content can't be written is not reported saved. */
    @Test
    public void aPictureThatCannotBeWrittenIsNotReportedSaved() {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // The source file does not exist, so saveFile returns null instead of a saved location.
        assertNull(new MediaStoreWriter().saveFile(RuntimeEnvironment.getApplication(), new File("missing.jpg"), "rostok", "x.jpg"));
    }

    @Test
    public void plantIsCreatedOnlyWithItsLatinNameThenEditedCopiedAndDeleted() {
        open(false);
        menu(R.id.action_new);
        assertTrue(screen() instanceof PlantCreateFragment);
        type(0, "lemon tree");
        // Only a Russian name is typed, so saving shows the latin-name toast and the form stays
        // open.
        menu(R.id.action_done);
        assertEquals(activity.getString(R.string.obligatorily_lat_name), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof PlantCreateFragment);
        type(1, "Citrus limon");
        type(3, "Asia");
        menu(R.id.action_done);
        assertTrue(screen() instanceof ListHost);
        ListView plants = list(R.id.my_plants_listview);
        assertEquals(1, plants.getAdapter().getCount());
        PlantData lemon = (PlantData) plants.getAdapter().getItem(0);
        // Saved from "lemon tree" as "Lemon tree": the name comes back with its first letter
        // capitalized.
        assertEquals("Lemon tree", lemon.getRusName());
        // Row 3's "Asia" is stored in the short info as "Родина: Asia." followed by a newline.
        assertEquals("Родина: Asia.\n", plants().getPlant(lemon.getPlantId()).getShortInfo());

        // Long press: edit, then copy, then delete.
        AdapterView.OnItemLongClickListener press = plants.getOnItemLongClickListener();
        // The long press opens a dialog whose buttons the test uses like this: neutral edits,
        // positive copies and negative deletes.
        press.onItemLongClick(plants, null, 0, 0);
        answer(DialogInterface.BUTTON_NEUTRAL);
        idle(100);
        assertTrue(screen() instanceof PlantCreateFragment);
        // The editor opens filled from the saved plant, so row 1 holds the latin name again.
        assertEquals("Citrus limon", ((EditText) list(R.id.form_list).getChildAt(1).findViewById(R.id.edit_plant)).getText().toString());
        type(0, "Lemon");
        menu(R.id.action_done);
        plants = list(R.id.my_plants_listview);
        assertEquals("Lemon", ((PlantData) plants.getAdapter().getItem(0)).getRusName());
        // Positive copies the plant, giving two rows; negative on row 1 then deletes the copy and
        // leaves one.
        plants.getOnItemLongClickListener().onItemLongClick(plants, null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(100);
        assertEquals(2, plants.getAdapter().getCount());
        plants.getOnItemLongClickListener().onItemLongClick(plants, null, 1, 1);
        answer(DialogInterface.BUTTON_NEGATIVE);
        idle(100);
        assertEquals(1, plants.getAdapter().getCount());
    }

    @Test
    public void careEditorSavesTheMonths() {
        open(false);
        // Catalogue plant 2 is made one of mine before its page opens, so the edit button leads to
        // the care editor.
        plants().updateMyPlantsStatus(2, 1);
        openPlant("Сансевиерия (Щучий хвост)");
        click(R.id.edit_plant);
        assertTrue(screen() instanceof PlantEditorFragment);
        ListView months = list(R.id.form_list);
        assertEquals(12, months.getAdapter().getCount());
        ((Spinner) months.getChildAt(0).findViewById(R.id.water_spinner)).setSelection(7);
        idle(100);
        menu(R.id.action_done);
        assertTrue(screen() instanceof PlantInfoFragment);
        assertEquals("7,0,0,0,0,0,0,0,0,0,0,0", plants().getFrequencies(2)[0]);
    }

    @Test
    public void sendingSelectedPlantsWritesTheFileAndOpensTheChooser() throws Exception {
        open(false);
        plants().updateMyPlantsStatus(3, 1);
        // Switching to all plants and back reloads my plants, so plant 3, marked as mine just
        // before, appears as the first row.
        click(R.id.all_plants_button);
        click(R.id.my_plants_button);
        menu(R.id.action_send);
        ListView plants = list(R.id.my_plants_listview);
        ((CheckBox) plants.getChildAt(0).findViewById(R.id.check_plant)).performClick();
        menu(R.id.action_done);
        // Send mode writes the checked plants to rostok/PLANT.plant in the cache, and
        // PhotoSerializer reads that file back.
        File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rostok/PLANT.plant");
        List<PlantData> read = new PhotoSerializer().parse(new String(Files.readAllBytes(sent.toPath())));
        assertEquals("Chlorophytum comosum", read.get(0).getLatName());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a share intent whose stream is the file provider's content address for
        // the same file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.lorsalin.Dewdrop.fileprovider/plants/PLANT.plant",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void openingAPlantFileImportsItsPlants() throws Exception {
        open(false);
        PlantData fern = plants().getPlantById(9, false);
        fern.setRusName("Fern from a friend");
        fern.setPlantCopyLink("42");
        fern.setMyPlants("1");
        File file = File.createTempFile("friend", ".plant");
        // The file is serialized from a changed copy of catalogue plant 9 with a new name, marked
        // as mine.
        Files.write(file.toPath(), new PhotoSerializer().serialize(Collections.singletonList(fern)).getBytes());
        // A file of the app's own data is not taken in.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.plant");
        Files.copy(file.toPath(), own.toPath());
        // The same content, but placed in the app's own files folder, is ignored, so the list
        // stays empty.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(own)));
        idle(1500);
        assertEquals(0, list(R.id.my_plants_listview).getAdapter().getCount());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // The manifest routes a view intent for a .plant file to MainActivity, so the following
        // newIntent is the path the system would take.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // My plants were empty; the list reloads with the plant and its message goes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_add_message).getVisibility());
        // The import reloads my plants, which hides the empty-list message.
        controller.newIntent(view);
        idle(1500);
        ListView plants = list(R.id.my_plants_listview);
        assertEquals("Fern from a friend", ((PlantData) plants.getAdapter().getItem(0)).getRusName());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_add_message).getVisibility());
    }

    @Test
    public void openingAPlantFileWithASpaceInItsNameImportsIt() throws Exception {
        open(false);
        PlantData fern = plants().getPlantById(9, false);
        fern.setRusName("Fern from a friend");
        fern.setPlantCopyLink("42");
        fern.setMyPlants("1");
        // createTempFile keeps the space in the name, so the file's address holds it in encoded
        // form.
        File file = File.createTempFile("my friend", ".plant");
        Files.write(file.toPath(), new PhotoSerializer().serialize(Collections.singletonList(fern)).getBytes());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        idle(1500);
        assertEquals(1, list(R.id.my_plants_listview).getAdapter().getCount());
    }

    @Test
    public void helpAndTheDrawerTipShow() throws Exception {
        // The app reads a "message" preference shaped as this JSON, with the key spelled
        // "desqription", and an endDate one day ahead in MEDIUM date and time format, so the tip
        // is still current.
        AppSettings.getInstance().getPreferences().putString("message", new JSONObject()
                .put("title", "Spring").put("desqription", "Repot now")
                .put("endDate", java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
                        java.text.DateFormat.MEDIUM).format(new java.util.Date(System.currentTimeMillis() + 86400000L)))
                .toString());
        open(false);
        ListView drawer = list(R.id.left_drawer);
        // The tip is the first child of the drawer list's last child, and shows the title and the
        // description on two lines.
        View tip = ((android.view.ViewGroup) drawer.getChildAt(drawer.getChildCount() - 1)).getChildAt(0);
        assertEquals("Spring\nRepot now", ((TextView) tip).getText().toString());
        menu(R.id.action_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        // Help opened from the plant list shows the plants part and hides the tasks part.
        assertEquals(View.VISIBLE, help.findViewById(R.id.plants_help).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.task_help).getVisibility());
    }

    @Test
    public void backAndRotationKeepTheScreen() {
        open(false);
        openPlant("Эпипремнум золотистый");
        // recreate() destroys and rebuilds the activity, so it is fetched again from the
        // controller.
        controller.recreate();
        activity = controller.get();
        idle(100);
        assertTrue(screen() instanceof PlantInfoFragment);
        assertEquals("Эпипремнум золотистый", text(R.id.title));
        activity.onBackPressed();
        idle(500);
        assertTrue(screen() instanceof ListHost);
        // Back from the plant page returns to the list titled "Растения:", and a second recreate
        // keeps the list with its 12 catalogue plants.
        assertEquals("Растения:", text(R.id.title));
        controller.recreate();
        activity = controller.get();
        idle(100);
        assertTrue(screen() instanceof ListHost);
        assertEquals(12, list(R.id.my_plants_listview).getAdapter().getCount());
    }

    @Test
    public void copyModeCopiesAndDeleteModeLeavesMyPlants() {
        open(false);
        // Plants 3 and 5 become mine; after the list reloads, copying the first checked row adds a
        // copy, giving three rows.
        plants().updateMyPlantsStatus(3, 1);
        plants().updateMyPlantsStatus(5, 1);
        click(R.id.all_plants_button);
        click(R.id.my_plants_button);
        menu(R.id.action_copy);
        ListView plants = list(R.id.my_plants_listview);
        ((CheckBox) plants.getChildAt(0).findViewById(R.id.check_plant)).performClick();
        menu(R.id.action_done);
        assertEquals(3, plants.getAdapter().getCount());
        // A copy is deleted; a catalogue plant only leaves my plants.
        menu(R.id.action_delete);
        // All three rows are checked for deletion; the copy is removed, while the two catalogue
        // plants only leave my plants.
        for (int i = 0; i < 3; i++) {
            ((CheckBox) plants.getChildAt(i).findViewById(R.id.check_plant)).performClick();
        }
        menu(R.id.action_done);
        assertEquals(0, plants.getAdapter().getCount());
        // The catalogue still counts 12 plants, and plant 3's my-plants flag is back to "0".
        assertEquals(12, plants().getCounts().get(0).intValue());
        assertEquals("0", plants().getPlant(3).getMyPlants());
    }

    @Test
    public void storedSicknessesReopenInTheQuarantineList() {
        open(false);
        plants().updateMyPlantsStatus(8, 1);
        // Stored entry 1 set to true shows as the checked box at adapter position 2; unchecking
        // it, the only one, stores "-100".
        plants().updateQuarantine(8, "false true false false false false false");
        openPlant("Толстянка овальная (Денежное дерево)");
        ListView sicknesses = list(R.id.list_carantine_new);
        assertEquals(View.VISIBLE, sicknesses.getVisibility());
        CheckBox second = (CheckBox) sicknesses.getAdapter().getView(2, null, sicknesses);
        assertTrue(second.isChecked());
        second.performClick();
        assertEquals("-100", plants().getPlant(8).getQuarantine());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensShowThePlantBesideTheList() {
        open(false);
        openPlant("Орхидея фаленопсис");
        Fragment second = activity.getSupportFragmentManager().findFragmentByTag("second_fragment");
        assertTrue(screen() instanceof ListHost && second instanceof PlantInfoFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_frame_second).getVisibility());
        // Back closes only the second frame, hides it and turns the menu on again; the list stays
        // as the main page.
        activity.onBackPressed();
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.content_frame_second).getVisibility());
        assertTrue(activity.isMenuEnabled());
    }

    /** A reminder opens the plant beside a screen that is no list; back closes the plant. */
    @Test
    @Config(qualifiers = "large")
    public void backClosesAPlantOpenedBesideTheInformationScreen() {
        open(false);
        // Drawer position 4 opens the page that proves to be AppVersionController; the reminder
        // intent then opens a plant beside it.
        list(R.id.left_drawer).performItemClick(null, 4, 4);
        idle(500);
        controller.newIntent(new Intent().putExtra("start_plant_info_fragment", true));
        idle(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("second_fragment") instanceof PlantInfoFragment);
        activity.onBackPressed();
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.content_frame_second).getVisibility());
        assertTrue(screen() instanceof app.plant.ui2.AppVersionController);
    }

    @Test
    public void aNewPlantKeepsItsLastRowAndBackLeavesEditModeForGood() {
        open(false);
        menu(R.id.action_new);
        type(1, "Citrus limon");
        ListView form = list(R.id.form_list);
        // Scrolls the form so its last row is laid out; type() can then reach it as the last
        // child.
        form.setSelection(14);
        idle(100);
        type(form.getChildCount() - 1, "cuttings");
        menu(R.id.action_done);
        PlantData lemon = (PlantData) list(R.id.my_plants_listview).getAdapter().getItem(0);
        // Text typed into the last row is stored as "Размножение: cuttings." followed by a
        // newline.
        assertEquals("Размножение: cuttings.\n", plants().getPlant(lemon.getPlantId()).getShortInfo());
        // Back from a search made after edit mode closes the search.
        menu(R.id.action_edit);
        click(R.id.back_button);
        click(R.id.all_plants_button);
        menu(R.id.action_search);
        activity.searchEdit.setText("фикус");
        idle(100);
        click(R.id.back_button);
        assertEquals(12, list(R.id.my_plants_listview).getAdapter().getCount());
    }

    @Test
    public void aReloadedCatalogueTakesItsNewListOnTheScreensThread() {
        open(false);
        click(R.id.all_plants_button);
        PlantListAdapter adapter = (PlantListAdapter) list(R.id.my_plants_listview).getAdapter();
        // Plant 4 is removed behind the list's back; refreshList keeps 12 rows until the looper
        // runs, then shows 11 with a selection list of the same size, so the new list is applied
        // on the main thread.
        plants().deletePlant(4);
        ((ListHost) screen()).refreshList();
        assertEquals(12, adapter.getCount());
        idle(100);
        assertEquals(11, adapter.getCount());
        assertEquals(11, adapter.selected.size());
    }

    @Test
    public void quarantineReachesTheRemindersMadeAfterIt() {
        open(false);
        openPlant("Фикус Бенджамина");
        click(R.id.add_plant_button);
        idle(2000);
        answer(DialogInterface.BUTTON_NEGATIVE);
        click(R.id.carantine);
        // Quarantine turned on right after adding the plant already reaches the arguments of a new
        // reminder's time picker as "-100".
        assertEquals("-100", reminderQuarantine());
        // Off and on again, then a sickness checked.
        click(R.id.carantine);
        click(R.id.carantine);
        ListView sicknesses = list(R.id.list_carantine_new);
        ((CheckBox) sicknesses.getAdapter().getView(2, null, sicknesses)).performClick();
        assertTrue(reminderQuarantine().startsWith("false true "));
    }

    /** Opens a personal reminder's time picker for the open plant: the quarantine it would get. */
    private String reminderQuarantine() {
        click(R.id.one_alarm_button);
        // The picker is found by its tag "timePicker", and its "carantine" argument is read; it is
        // then dismissed, so the next call opens a fresh one.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        String quarantine = picker.getArguments().getString("carantine");
        picker.dismiss();
        idle(100);
        return quarantine;
    }

    /** Picks a new picture for the open gallery and waits until it shows. */
    private void pickPicture(String name, int shown) throws Exception {
        menu(R.id.action_open);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> {
            ViewPager pager = activity.findViewById(R.id.view_pager);
            // The pager is looked up anew on each poll, and the wait ends once it holds the
            // expected number of pictures.
            return pager.getAdapter() != null && pager.getAdapter().getCount() == shown;
        });
    }

    @Test
    public void galleryDeletesOnlyThatPictureAndOnlyThatPlantsPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(false);
        openPlant("Алоэ вера");
        click(R.id.photo_button);
        await(() -> activity.findViewById(R.id.capture_center_button).getVisibility() == View.VISIBLE);
        pickPicture("first.jpg", 1);
        pickPicture("second.jpg", 2);
        menu(R.id.action_done);
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(500);
        // After two picks and a confirm, one of the two pictures is applied; its file name is kept
        // to tell it apart.
        String applied = plants().getPlant(1).getImagePath();

        // The picture not applied is deleted; the applied one stays the plant's.
        click(R.id.photo_button);
        await(() -> activity.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE);
        // The gallery's private images list, read by reflection, tells which pager page holds
        // which file.
        List<File> shown = ReflectionHelpers.getField(screen(), "images");
        // Takes the picture that is not applied, moves the pager to it and deletes it; the applied
        // one stays as the plant's image.
        File other = shown.get(0).getName().equals(applied) ? shown.get(1) : shown.get(0);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(shown.indexOf(other));
        menu(R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount() == 1);
        assertEquals(applied, plants().getPlant(1).getImagePath());
        File kept = ((List<File>) ReflectionHelpers.getField(screen(), "images")).get(0);

        // "Aloe", a plant of the user's, begins like "Aloe vera": its gallery neither shows nor
        // deletes Aloe vera's picture.
        list(R.id.left_drawer).performItemClick(null, 0, 0);
        idle(500);
        menu(R.id.action_new);
        // A plant whose latin name "Aloe" is a prefix of "Aloe vera"; its gallery must show none
        // of that plant's pictures.
        type(0, "Алоэ");
        type(1, "Aloe");
        menu(R.id.action_done);
        list(R.id.my_plants_listview).performItemClick(null, 0, 0);
        idle(100);
        click(R.id.photo_button);
        await(() -> activity.findViewById(R.id.capture_center_button).getVisibility() == View.VISIBLE);
        menu(R.id.action_delete);
        // The neutral answer in this delete dialog must leave Aloe vera's remaining picture in
        // place.
        answer(DialogInterface.BUTTON_NEUTRAL);
        idle(500);
        assertTrue(kept.exists());
    }

    /** The system's picture store, as the app's MediaStore calls use it: rows are files. */
    public static class Pictures extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        private File file(Uri uri) {
            // The id is cast to an index, so an id that was never inserted throws instead of
            // matching some other file.
            return files.get((int) ContentUris.parseId(uri));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is named by the display name the app asks for; it is not created until the
            // app opens it for writing.
            files.add(new File(getContext().getExternalFilesDir(null), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The writer closes its stream, and with it the file; closing again needs java.io opened.
            return new ParcelFileDescriptor(ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))) {
                @Override
                public void close() {
                }
            };
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row holding the file's path in the DATA column,
            // whatever projection or selection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed without changing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deleting a row deletes its file, and reports 1 only when the file was actually
            // removed.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
