/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments into one content
 * frame tagged "fragment", and, on large layouts, a second pane tagged "second_fragment" beside a
 * narrowed first frame. The drawer callbacks, setHeader and updateViewVisibility share the title,
 * subtitle and selectedPosition fields. onPause, onResume and onSaveInstanceState shuttle these
 * through tempTitle/tempSubtitle so the header survives the drawer opening and activity
 * recreation. Incoming intents go to a background ImportTask, which reads XML only from a content
 * or file URI, stores the parsed plants and refreshes the plant list. Back navigation is chosen by
 * which fragment type sits under each tag, and interstitial ads are loaded at creation and again
 * after billing data is refreshed.
 */
package com.lorsalin.Dewdrop.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsalin.Dewdrop.R;
import app.plant.ui.MenuAdapter;
import app.calendar.SettingsFragment;
import app.photo.PhotoSerializer;
import app.notice.AppNotice;
import app.dialog.HelpDialog;
import app.dialog.AlarmTimePickerFragment;
import app.config.BackupConstants;
import app.plant.ui2.AppVersionController;
import app.plant.ui2.ImageGalleryFragment;
import app.plant.ui2.ListHost;
import app.plant.ui2.PlantCreateFragment;
import app.plant.ui2.PlantEditorFragment;
import app.plant.ui2.PlantInfoFragment;
import app.plant.ui2.TaskListFragment;
import com.lorsalin.Dewdrop.presentation.activity.MainCheckerViewModel;
import app.billing.AppServices;
import app.core.ServiceLocator;
import app.alarm.PlantData;
import app.PlantDateUtils;
import app.view.TipView;
import app.AnimationHelper;
import com.lorsalin.Dewdrop.presentation.App;
import com.fenlavo.ads.banner.BannerAds;
import ads.interstitial.InterstitialAds;
import ads.AdNetwork;
import com.fenlavo.alarm.core.SDKAlarmBootReceiver;
import media.AppLogger;
import media.AppSettings;
import media.StringUtils;
import app.config.AppConfig;
import storage.KeyStore;
import app.purchase.SettingsBillingTask;
import app.base.AbstractAppActivity;
import com.fenlavo.common.view.activity.InfoActivity;
import com.fenlavo.common.view.viewmodel.CheckerViewModel;
import app.autostart.AutoStartHelper;
import dialog.MessageDialog;
import lifecycle.ActivityHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class MainActivity extends AbstractAppActivity {

    /**
     * Static, so the value outlives any single instance and is shared by every MainActivity; only
     * its accessors read or write it here.
     */
    private static boolean keepMenuOpen;
    /**
     * Static mode flag; within this class it is only ever set to 1, when the plant list is chosen
     * or a second-pane PlantCreateFragment is closed.
     */
    private static int menuMode;
    /**
     * Static, so setToolbarEnabled on one instance changes what isToolbarEnabled returns on all of
     * them. It is false while the drawer is open on a small layout and true again once it closes.
     */
    private static boolean toolbarEnabled = true;
    /**
     * Configured and loaded in loadAds; nothing in this class shows an ad from it.
     */
    private final InterstitialAds adsManager = new InterstitialAds();
    protected boolean enabled = true;
    public LinearLayout generalBar;
    public Toolbar toolbar;
    /**
     * Current header/menu mode read by updateViewVisibility and selectMenuItem; setHeader with -1
     * leaves it unchanged.
     */
    public int selectedPosition;
    /**
     * Only saved and restored across recreation here.
     */
    public int backButtonType;
    protected ActionBarDrawerToggle drawerToggle;
    protected TextView titleView;
    protected TextView subtitleView;
    /**
     * Header text currently applied. On a small layout onDrawerOpened captures the visible text
     * here so refreshHeader can put it back when the drawer closes.
     */
    protected String title;
    protected String subtitle;
    /**
     * Snapshots of title/subtitle taken in onPause; onResume and onSaveInstanceState copy them
     * back into title/subtitle.
     */
    protected String tempTitle;
    protected String tempSubtitle;
    /**
     * Last fragment passed to showFragment or built by selectMenuItem. The "later" time picker in
     * showTaskDialog also uses it as its target fragment.
     */
    protected Fragment currentFragment;
    protected LinearLayout editPlantLayout;
    protected LinearLayout bottomBar;
    protected LinearLayout titleBar;
    protected Spinner searchSpinner;
    protected EditText searchEdit;
    protected InputMethodManager inputMethodManager;
    protected RelativeLayout choiceButtonLayout;
    protected ImageView whiteArrowView;
    protected Button myPlantsButton;
    protected Button allPlantsButton;
    protected ImageButton backButton;
    private FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MenuAdapter menuAdapter;
    /**
     * Set by checkLayoutSize from the drawer layout's tag; decides between drawer-toggle behaviour
     * and the locked-open drawer with a second pane.
     */
    private boolean largeLayout;
    private long firstAppTime = 0L;
    /**
     * Last faded toolbar color, saved across recreation; 0 means it was never set.
     */
    private int toolbarColor;
    /**
     * Width given to the first frame while the second pane is shown, and its left margin once the
     * pane is removed.
     */
    private int leftMenuMargin;
    private int toolbarHeight;
    /**
     * Task alert kept so showTaskDialog can refuse to stack a second one while it is still
     * showing.
     */
    private AlertDialog dialog;
    private AnimationHelper visibilityHelper = new AnimationHelper();
    private LinearLayout firstFrame;
    private FrameLayout secondFrame;
    /**
     * Footer at the bottom of the drawer list that shows the current notice; it is built only
     * once, in createInfoView.
     */
    private TipView infoView;

    /**
     * Used only to append raw imported XML to the backup file.
     */
    private PlantDateUtils importer = new PlantDateUtils();

    public static boolean isKeepMenuOpen() {
        return keepMenuOpen;
    }

    public static void setKeepMenuOpen(boolean keepMenuOpen) {
        MainActivity.keepMenuOpen = keepMenuOpen;
    }

    public static int getMenuMode() {
        return menuMode;
    }

    public static void setMenuMode(int menuMode) {
        MainActivity.menuMode = menuMode;
    }

    /**
     * The cast assumes the activity reported as current is a MainActivity; any other type throws
     * ClassCastException.
     */
    public static MainActivity getInstance() {
        return (MainActivity) ActivityHelper.getInstance().getCurrentActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Any intent carrying an action starts an import. importFromIntent does nothing unless the
        // data URI has a "content" or "file" scheme, so a launcher intent without data just shows
        // and dismisses the progress dialog.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null) {
            new ImportTask().execute(new Intent[]{intent});
        }

        // Notification-style launch flags: either one suppresses the default plant-list start
        // below.
        boolean startTaskFragment = intent.getBooleanExtra("start_task_fragment", false);
        boolean startPlantInfoFragment = intent.getBooleanExtra("start_plant_info_fragment", false);

        // Removed so that later reads of this intent through getIntent no longer see them and do
        // not reopen the same screen.
        intent.removeExtra("start_task_fragment");
        intent.removeExtra("start_plant_info_fragment");



        // The layout must be inflated before any findViewById below; bindViews and checkLayoutSize
        // rely on it.
        setContentView(R.layout.activity_dr_menu);

        fragmentManager = getSupportFragmentManager();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        menuAdapter = new MenuAdapter(this);
        // The footer is added before setAdapter and is not selectable, so drawer clicks only ever
        // report adapter rows to DrawerItemClickListener.
        drawerList.addFooterView(createInfoView(), "Potato", false);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Fills the view fields used by checkLayoutSize, the drawer callbacks and every header
        // method.
        bindViews();



        // The screens bind only to the live host (presentation.activity.MainActivity), so restored
        // ones are not re-bound to this activity.




        checkLayoutSize();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Anonymous toggle subclass. On small layouts it fades the toolbar color with the drawer
        // and swaps the header to the app name while the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.general, R.string.custom) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open); the white arrow is visible only
                // when the drawer is fully closed.
                if (!isLargeLayout()) {
                    updateToolbarColor(slideOffset);
                    if (slideOffset == 0) {
                        whiteArrowView.setVisibility(View.VISIBLE);
                    } else {
                        whiteArrowView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Restores the header captured in onDrawerOpened, with the toolbar and options
                // menu re-enabled.
                refreshHeader();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isLargeLayout()) {
                    // The visible header text is saved before being replaced by the app name, so
                    // closing the drawer can bring it back.
                    MainActivity.this.title = titleView.getText().toString();
                    MainActivity.this.subtitle = subtitleView.getText().toString();
                    setToolbarEnabled(false);
                    invalidateMenu();
                    syncState();
                    visibilityHelper.hideAll(choiceButtonLayout, searchEdit);
                    subtitleView.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.app_name));
                    setDrawerLock(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        };


        // Large layouts keep the drawer locked open (updateDrawerLock), so no hamburger indicator
        // is shown there.
        drawerToggle.setDrawerIndicatorEnabled(!isLargeLayout());
        // The built-in title is turned off; titleView and subtitleView in the custom bar take its
        // place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Hiding the back button also runs updateTitleLayout, which on small layouts turns the
        // drawer indicator back on.
        setBackButtonVisible(false);

        leftMenuMargin = (int) getResources().getDimension(R.dimen.left_margin_left_menu);
        toolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);

        // Preference defaulting to true: when set, a fresh start on a small layout opens the
        // drawer automatically.
        boolean isEnabledHideMenu = AppSettings.getInstance().getPreferences().getBoolean("hideShowMenuCheckbox", true);

        // Only a fresh start with no target screen sets up the plant list as item 0; restored or
        // notification-driven starts skip this block.
        if (savedInstanceState == null && !startTaskFragment && !startPlantInfoFragment) {
            setHeader(0, "Растения:", null);
            selectMenuItem(0);
            updateDrawerLock();
            if (isEnabledHideMenu && !isLargeLayout()) {
                // The no-arg Handler binds to the calling (main) looper; the drawer opens 1500 ms
                // after creation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(drawerList);
                    }
                }, 1500);
            }
        }

        // Keys mirror those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            toolbarColor = savedInstanceState.getInt("toolbarColor");
            // A stored 0 is treated as "no color" and leaves the layout's own toolbar background.
            if (toolbarColor != 0) {
                toolbar.setBackgroundColor(toolbarColor);
            }
            title = savedInstanceState.getString("title");
            subtitle = savedInstanceState.getString("subtitle");
            // The menu highlight comes from "selected_position_menu"; selectedPosition is then
            // overwritten with the separate "position" value.
            selectedPosition = savedInstanceState.getInt("selected_position_menu");
            menuAdapter.setSelectedPosition(selectedPosition);
            selectedPosition = savedInstanceState.getInt("position");
            tempTitle = savedInstanceState.getString("temptitle");
            tempSubtitle = savedInstanceState.getString("tempsubtitle");
            boolean menuButtonVisibility = savedInstanceState.getBoolean("menu_button_visibility");
            int backButtonVisibility = savedInstanceState.getInt("back_button_visibility");
            backButtonType = savedInstanceState.getInt("back_button_type");
            drawerToggle.setDrawerIndicatorEnabled(menuButtonVisibility);
            backButton.setVisibility(backButtonVisibility);
            setDrawerLock(savedInstanceState.getInt("lock_mode"));
        }

        // Launch-time task prompt is shown without vibration; onNewIntent passes true instead.
        if (startTaskFragment) {
            showTaskDialog(false);
        }
        if (startPlantInfoFragment) {
            PlantInfoFragment plantInfoFragment = new PlantInfoFragment();
            Bundle bundle = new Bundle();
            // The plant to show is the file manager's last id; no id travels in the intent.
            bundle.putInt("plant_id", ServiceLocator.get(AppServices.class).getFileManager().getLastId());
            plantInfoFragment.setArguments(bundle);
            showFragment(plantInfoFragment, true);
        }

        // Started on every creation with the application context, then interstitials are
        // preloaded.
        SDKAlarmBootReceiver.start(getApplicationContext());
        loadAds();

    }

    /**
     * fadedColor maps the drawer slide fraction to a color; the result is kept so
     * onSaveInstanceState can persist it.
     */
    public void updateToolbarColor(float offsetPercent) {
        toolbarColor = visibilityHelper.fadedColor(offsetPercent);
        toolbar.setBackgroundColor(toolbarColor);
    }

    /**
     * Returns a fresh RelativeLayout wrapper on every call, but the TipView is built and
     * configured only while infoView is still null.
     */
    private View createInfoView() {
        RelativeLayout layout = new RelativeLayout(this);
        if (infoView == null) {
            infoView = new TipView(this);
            infoView.setTextSize(18);
            infoView.setTypeface(null, Typeface.BOLD_ITALIC);
            infoView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // 20 dp converted to pixels, e.g. density 2.0 gives a 40 px left margin.
            int px = (int) (20 * getResources().getDisplayMetrics().density);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = px;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            infoView.setLayoutParams(params);

            layout.addView(infoView);

            // Fills the text once without animation; later callers may pass true to fade it in.
            updateInfoText(false);
        }

        return layout;
    }

    /**
     * Loads the notice from config and shows it only while the current time is before its end
     * date. Title and description are joined by a newline, and literal backslash-n sequences in
     * them become real line breaks.
     */
    public void updateInfoText(boolean animate) {
        AppNotice model = new AppNotice();

        model.loadFromConfig();

        Date date = model.getEndDate();

        Date now = new Date();

        // A null end date or one already passed clears the text and the click action.
        if (date != null && now.before(date)) {

            StringBuilder sb = new StringBuilder();
            sb.append(model.getTitle());
            sb.append("\n");
            sb.append(model.getDescription());

            // Example: a description "Sale\\nToday" is shown on two lines.
            String string = sb.toString().replace("\\n", "\n");

            infoView.setText(string);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoActivity.start(MainActivity.this);
                }
            });
            if (animate) {
                visibilityHelper.fadeIn(infoView);
            }
        } else {
            infoView.setText(null);
            infoView.setOnClickListener(null);
        }
    }


    /**
     * Undoes what onDrawerOpened did on small layouts: toolbar on, menu rebuilt, and the saved
     * header reapplied.
     */
    private void refreshHeader() {
        setToolbarEnabled(true);
        invalidateMenu();
        setHeader(selectedPosition, title, subtitle);
    }

    public void refreshMenu() {
        menuAdapter.refresh();
    }

    /**
     * Handles intents delivered while the activity already exists. Extras are acted on in place,
     * and on large layouts plant info opens in the second pane.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("start_plant_info_fragment", false)) {
            PlantInfoFragment fragment = new PlantInfoFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("plant_id", ServiceLocator.get(AppServices.class).getFileManager().getLastId());
            fragment.setArguments(bundle);
            if (isLargeLayout()) {
                showFragmentWithMode(fragment, true, BackupConstants.FragmentMode.ADD_FRAGMENT);
            } else {
                showFragment(fragment, true);
            }
        }

        if (intent.getBooleanExtra("start_task_fragment", false)) {
            showTaskDialog(true);
        }

        // Every new intent runs ImportTask, so its progress dialog appears even when the intent
        // carries no importable URI.
        if (intent != null) {
            new ImportTask().execute(new Intent[]{intent});
        }
    }

    /**
     * This runs on ImportTask's background thread. The raw XML is saved to
     * BackupConstants.BACKUP_FILE_NAME before parsing, so the file is written even when parsing then
     * throws. Each parsed plant is saved with "insert". Errors are only printed, and the progress
     * dialog is dismissed either way.
     */
    public void importFromIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            // Accumulates the whole file; the content branch keeps a newline after each line while
            // the file branch joins lines with none.
            String xml = "";
            if (uri != null && uri.getScheme().equals("content")) {
                try {
                    InputStream stream = getContentResolver().openInputStream(uri);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        xml += line + "\n";
                    }
                    reader.close();

                    // The raw text is stored before parsing, so the backup write happens even if
                    // parse throws.
                    importer.appendToFile(xml, BackupConstants.BACKUP_FILE_NAME, true);


                    PhotoSerializer parser = new PhotoSerializer();
                    // Each parsed plant is inserted separately through the file manager.
                    for (PlantData plant : parser.parse(xml)) {

                        ServiceLocator.get(AppServices.class).getFileManager().execute(plant, "insert");
                    }

                    // Runs on a background thread, so post the refresh to the main looper
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshCurrentFragment();
                        }
                    }, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // File URIs are read directly from the path and only when the file exists.
            if (uri != null && uri.getScheme().equals("file")) {
                String path = uri.getPath();
                File file = new File(path);
                if (file.exists()) {

                    try {
                        // A file whose canonical path lies inside the app's own data directory is
                        // not imported, and the method returns without reading it.
                        if (isInsideAppDataDir(file)) {
                            return;
                        }
                        InputStream stream = new FileInputStream(file);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            xml += line;
                        }
                        reader.close();

                        importer.appendToFile(xml, BackupConstants.BACKUP_FILE_NAME, true);

                        PhotoSerializer parser = new PhotoSerializer();
                        for (PlantData plant : parser.parse(xml)) {
                            ServiceLocator.get(AppServices.class).getFileManager().execute(plant, "insert");
                        }

                        // Same delayed main-thread refresh as the content branch, giving the
                        // inserts 1000 ms before the list reloads.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshCurrentFragment();
                            }
                        }, 1000);
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symlinks before comparing. With base
     * "/data/user/0/pkg", the target "/data/user/0/pkg/files/a.xml" gives true.
     * "/data/user/0/pkg2/a.xml" gives false because the separator is appended to the prefix.
     */
    private boolean isInsideAppDataDir(File file) throws IOException {
        String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Prompts about due tasks. "OK" swaps to the task list, and "later" opens a time picker whose
     * result goes to currentFragment with request code 7. An already showing prompt makes the call
     * return early.
     */
    private void showTaskDialog(boolean vibrate) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        builder.setMessage(getResources().getString(R.string.see_task));
        builder.setTitle(getResources().getString(R.string.task));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shown without back stack; header mode 1 is applied, and on large layouts an open
                // second pane is removed.
                showFragment(new TaskListFragment(), false);
                updateViewVisibility(1);
                if (isLargeLayout()) {
                    Fragment fragment = fragmentManager.findFragmentByTag("second_fragment");
                    if (fragment != null) {
                        showFragmentWithMode(null, false, BackupConstants.FragmentMode.REMOVE_FRAGMENT);
                    }
                } else {
                    setBackButtonVisible(false);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogFragment fragment = new AlarmTimePickerFragment();
                Bundle bundle = new Bundle();
                // Arguments and request code are passed through as given to
                // AlarmTimePickerFragment.
                bundle.putInt("bundle_int", -1);
                bundle.putInt("alarm_type", 2);
                fragment.setArguments(bundle);
                fragment.setTargetFragment(currentFragment, 7);
                fragment.show(getSupportFragmentManager(), "timePicker");
            }
        });
        dialog = builder.create();
        dialog.show();
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern is off 100 ms, on 800 ms, off 100 ms; -1 means it plays once without
            // repeating.
            vibrator.vibrate(new long[]{100, 800, 100}, -1);
        }
    }

    /**
     * Every id must exist in activity_dr_menu; the fields set here are read by the header,
     * visibility and layout methods.
     */
    private void bindViews() {
        generalBar = findViewById(R.id.general_bar);
        generalBar.setVisibility(View.VISIBLE);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        choiceButtonLayout = findViewById(R.id.choice_button_layout);
        whiteArrowView = findViewById(R.id.white_arrow_imageview);
        myPlantsButton = findViewById(R.id.my_plants_button);
        allPlantsButton = findViewById(R.id.all_plants_button);
        backButton = findViewById(R.id.back_button);
        searchSpinner = findViewById(R.id.search_spinner);
        searchEdit = findViewById(R.id.edit_search);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editPlantLayout = findViewById(R.id.edit_plant_linear);
        firstFrame = findViewById(R.id.first_frame);
        secondFrame = findViewById(R.id.content_frame_second);
    }

    /**
     * Shows and hides toolbar parts per mode. -1 neither changes selectedPosition nor matches a
     * case, so onResume can use it while the drawer is open. Other unlisted values (4, 5, 6, 8)
     * only update selectedPosition.
     */
    public void updateViewVisibility(int position) {

        if (position != -1) {
            selectedPosition = position;
        }

        switch (position) {
            case 0:
                visibilityHelper.showAll(choiceButtonLayout, titleBar, titleView, subtitleView);
                visibilityHelper.hideAll(searchEdit, backButton);
                break;
            case 1:
                visibilityHelper.showAll(titleBar, titleView, subtitleView);
                visibilityHelper.hideAll(choiceButtonLayout, backButton);
                break;
            case 2:
                visibilityHelper.showAll(titleBar, titleView, subtitleView);
                visibilityHelper.hideAll(choiceButtonLayout, searchEdit, backButton);
                break;
            case 3:
                visibilityHelper.showAll(titleBar, titleView, subtitleView);
                visibilityHelper.hideAll(choiceButtonLayout, searchEdit, backButton);
                break;
            case 7:
                visibilityHelper.showAll(titleBar, titleView, subtitleView);
                visibilityHelper.hideAll(choiceButtonLayout, searchEdit);
                break;
            case 9:
                visibilityHelper.showAll(titleBar, titleView, subtitleView);
                visibilityHelper.hideAll(choiceButtonLayout, searchEdit);
                break;
            case 10:
                // Mode 10 is the search state: the edit field and back button appear, while the
                // title views are left as they were.
                visibilityHelper.hideAll(choiceButtonLayout);
                visibilityHelper.showAll(searchEdit, backButton);
                break;
        }
    }

    /**
     * The fragment is built 450 ms later from selectedPosition as it is then, not from the
     * argument, so a second call inside that window wins. A position outside 0–4 shows the
     * previous currentFragment again.
     */
    public void selectMenuItem(final int position) {
        selectedPosition = position;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (selectedPosition) {
                    case 0:
                        setMenuMode(1);
                        currentFragment = new ListHost();
                        break;
                    case 1:
                        currentFragment = new TaskListFragment();
                        break;
                    case 2:
                        currentFragment = new SettingsFragment();
                        break;
                    case 3:
                        currentFragment = new app.plant.ui2.SettingsFragment();
                        break;
                    case 4:
                        currentFragment = new AppVersionController();
                        // Only item 4 sets its own header here; the other screens are left to set
                        // theirs.
                        setHeader(4, getString(R.string.information_label), null);
                        break;
                }
                if (currentFragment != null) {
                    showFragment(currentFragment, false);
                }
            }
        }, 450);

        menuAdapter.setSelectedPosition(selectedPosition);
        if (!isLargeLayout()) {
            // On small layouts the drawer closes after 100 ms, before the new fragment is swapped
            // in at 450 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(drawerList);
                }
            }, 100);
        }
    }

    /**
     * Clears the back stack, then replaces the main frame under the tag "fragment", leaving at
     * most one new back-stack entry.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        if (!isFinishing()) {
            currentFragment = fragment;
            // popBackStack is asynchronous, so the count stays the same during the loop and one
            // pop is queued per entry.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.content_frame, fragment, "fragment");
            if (addToBackStack)
                transaction.addToBackStack(null);

            // Commits only between onResume (App.activate) and onPause (App.deactivate); otherwise
            // the fragment is recorded in currentFragment but not shown. If commit throws, for
            // example after state was saved, it retries with commitAllowingStateLoss.
            if (App.isActive())
                try {
                    transaction.commit();
                    fragmentManager.executePendingTransactions();
                } catch (Throwable e) {
                    e.printStackTrace();
                    try {
                        transaction.commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
        }
        // Runs whether or not a transaction was committed.
        refreshAds();
    }

    /**
     * ADD narrows the first frame to leftMenuMargin width below the toolbar and puts the fragment
     * into the visible second frame. REMOVE restores the full-width first frame, hides the second
     * frame and removes whatever is tagged "second_fragment", ignoring the fragment argument.
     */
    public void showFragmentWithMode(Fragment fragment, boolean addToBackStack, BackupConstants.FragmentMode mode) {
        if (!isFinishing()) {
            // Fields are re-read if still null, since onCreate's checkLayoutSize path can run
            // before or without bindViews having set them.
            if (firstFrame == null) {
                firstFrame = findViewById(R.id.first_frame);
            }
            if (secondFrame == null) {
                secondFrame = findViewById(R.id.content_frame_second);
            }
            switch (mode) {
                case ADD_FRAGMENT:
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(leftMenuMargin, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, toolbarHeight, 0, 0);
                    firstFrame.setLayoutParams(params);

                    secondFrame.setVisibility(View.VISIBLE);
                    // Same queued-pop loop as in showFragment, clearing the back stack before the
                    // second pane changes.
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                        fragmentManager.popBackStack();
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // ListHost enters the second pane without the custom animation.
                    if (!(fragment instanceof ListHost)) {
                        transaction.setCustomAnimations(R.anim.anim, 0);
                    }

                    transaction.replace(R.id.content_frame_second, fragment, "second_fragment");
                    if (addToBackStack) {
                        transaction.addToBackStack(null);
                    }

                    transaction.commit();
                    fragmentManager.executePendingTransactions();
                    break;
                case REMOVE_FRAGMENT:
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(leftMenuMargin, toolbarHeight, 0, 0);
                    firstFrame.setLayoutParams(layoutParams);

                    secondFrame.setVisibility(View.GONE);
                    // Callers only use REMOVE when a "second_fragment" exists, either checked
                    // through the fragment manager or already in hand.
                    fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("second_fragment")).commit();
                    break;
            }
        }
        refreshAds();
    }

    /**
     * Only ListHost can be refreshed; any other main fragment is left as it is.
     */
    public void refreshCurrentFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag("fragment");
        if (fragment instanceof ListHost) {  // Refresh the plants list
            ((ListHost) fragment).refreshList();
        }
    }

    public void setDrawerLock(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode);
    }

    public boolean isLargeLayout() {
        return largeLayout;
    }

    /**
     * Toggle configuration is only forwarded on small layouts, where the toggle is in use.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isLargeLayout()) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Branch order matters: the main-frame fragment is checked before the second pane for each
     * type, and the indicator is re-enabled first in every case.
     */
    @Override
    public void onBackPressed() {
        drawerToggle.setDrawerIndicatorEnabled(true);
        Fragment fragment = fragmentManager.findFragmentByTag("fragment");
        Fragment secondFragment = fragmentManager.findFragmentByTag("second_fragment");

        // A create screen in the main frame returns to a new plant list without back stack.
        if ((fragment instanceof PlantCreateFragment) && !(secondFragment instanceof PlantCreateFragment)) {
            showFragment(new ListHost(), false);
        } else if (secondFragment instanceof PlantCreateFragment) {   // Second fragment
            setMenuMode(1);
            showFragmentWithMode(secondFragment, false, BackupConstants.FragmentMode.REMOVE_FRAGMENT);
            setBackButtonVisible(false);
            setToolbarEnabled(true);
            setHeader(0, "Растения:", null);
        } else if (fragment instanceof TaskListFragment) {
            ((TaskListFragment) fragment).onDataChanged();
            // Pops one entry if any; with an empty stack the default back behaviour applies.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                super.onBackPressed();
            }
        } else if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).onBackPressed();
            super.onBackPressed();
        } else if (fragment instanceof PlantInfoFragment) { //back from plantInfo
            setHeader(0, "Растения:", null);
            Fragment listFragment = new ListHost();
            Bundle bundle = new Bundle();
            bundle.putIntArray("position", ((PlantInfoFragment) fragment).getPositions());
            listFragment.setArguments(bundle);
            showFragment(listFragment, false);
            setDrawerLock(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (secondFragment instanceof PlantInfoFragment) { //back from secondPlantInfo
            showFragmentWithMode(secondFragment, false, BackupConstants.FragmentMode.REMOVE_FRAGMENT);
            setHeader(0, "Растения:", null);
            generalBar.setVisibility(View.VISIBLE);
            drawerToggle.setDrawerIndicatorEnabled(false);
            setBackButtonVisible(false);
            if (fragment instanceof ListHost) {
                ((ListHost) fragment).onSecondFragmentClosed();
            }
        } else if (fragment instanceof ImageGalleryFragment) {
            // Gallery and editor screens, in either pane, return to plant info for the same plant
            // id.
            int plantId = ((ImageGalleryFragment) fragment).getPlantId();
            openPlantInfo(plantId);
        } else if (secondFragment instanceof ImageGalleryFragment) {
            int plantId = ((ImageGalleryFragment) secondFragment).getPlantId();
            openPlantInfo(plantId);
        } else if (fragment instanceof PlantEditorFragment) {
            int plantId = ((PlantEditorFragment) fragment).getPlantId();
            openPlantInfo(plantId);
        } else if (secondFragment instanceof PlantEditorFragment) {
            int plantId = ((PlantEditorFragment) secondFragment).getPlantId();
            openPlantInfo(plantId);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens plant info in the second pane on large layouts or the main frame otherwise, and hides
     * the general bar in both cases.
     */
    private void openPlantInfo(int plantId) {
        PlantInfoFragment fragment = new PlantInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("plant_id", plantId);
        fragment.setArguments(bundle);

        if (isLargeLayout()) {
            showFragmentWithMode(fragment, false, BackupConstants.FragmentMode.ADD_FRAGMENT);
        } else {
            showFragment(fragment, false);
        }

        visibilityHelper.hideAll(generalBar);
    }

    /**
     * Order matters. The onPause snapshot in title/subtitle is written as temptitle/tempsubtitle
     * first. The visible header is then read and saved as title/subtitle, and the fields are set
     * back to tempTitle/tempSubtitle. Any exception is logged instead of escaping.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        try {
            super.onSaveInstanceState(bundle);
            bundle.putString("temptitle", title);
            bundle.putString("tempsubtitle", subtitle);
            title = titleView.getText().toString();
            subtitle = subtitleView.getText().toString();
            bundle.putString("title", title);
            bundle.putString("subtitle", subtitle);
            bundle.putInt("toolbarColor", toolbarColor);
            title = tempTitle;
            subtitle = tempSubtitle;
            drawerToggle.isDrawerIndicatorEnabled();
            bundle.putBoolean("menu_button_visibility", drawerToggle.isDrawerIndicatorEnabled());
            bundle.putInt("back_button_visibility", backButton.getVisibility());
            bundle.putInt("back_button_type", backButtonType);
            bundle.putBoolean("isDrawerLocked", isLargeLayout());
            bundle.putInt("lock_mode", drawerLayout.getDrawerLockMode(drawerList));
            bundle.putInt("selected_position_menu", menuAdapter.getSelectedPosition());
            bundle.putInt("position", selectedPosition);

            Fragment fragment = fragmentManager.findFragmentByTag("fragment");
            // The list writes its own state into the same bundle.
            if (fragment instanceof ListHost) {  // Save the plants list state

                ((ListHost) fragment).saveListState(bundle);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            AppLogger.logError(e);
            AppLogger.warn("cant save state timepicker after rotate?");
        }
    }

    /**
     * The layout variant is recognised only by the drawer layout's tag, which must be a String
     * equal to "layout-large" for large mode. Small layouts are pinned to sensor portrait. A large
     * layout that already has a second pane, such as after recreation, gets its first frame
     * narrowed again.
     */
    private void checkLayoutSize() {
        if (((String) drawerLayout.getTag()).equals("layout-large")) {
            largeLayout = true;
            if (hasSecondFragment()) {          //if has secondFragment
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(leftMenuMargin, FrameLayout.LayoutParams.MATCH_PARENT);
                if (firstFrame == null) {
                    firstFrame = findViewById(R.id.first_frame);
                }
                params.setMargins(0, toolbarHeight, 0, 0);
                firstFrame.setLayoutParams(params);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public boolean hasSecondFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag("second_fragment");
        return fragment != null;
    }

    /**
     * Large layouts keep the drawer permanently open; small ones let the user slide it.
     */
    public void updateDrawerLock() {
        if (isLargeLayout()) {
            setDrawerLock(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        } else {
            setDrawerLock(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * App.activate re-enables the commits in showFragment. The header is re-applied: the app name
     * while the small-layout drawer is open, otherwise the saved title at selectedPosition.
     */
    @Override
    protected void onResume() {
        super.onResume();

        App.activate();

        if (isDrawerOpen() && !isLargeLayout()) {
            setHeader(-1, getString(R.string.app_name), null);
            title = tempTitle;
            subtitle = tempSubtitle;
        } else {
            setHeader(selectedPosition, title, subtitle);
        }

        checkLayoutSize();

        firstAppTime = AppSettings.getInstance().getPreferences().getLong("first_application_time", 0L);
        // The first-use timestamp is written only when none is stored, so it keeps the earliest
        // launch time.
        if (firstAppTime == 0L) {
            AppSettings.getInstance().getPreferences().putLong("first_application_time", System.currentTimeMillis());
        }
    }

    @Override
    protected void onPause() {
        // App.deactivate makes showFragment skip commits until the next onResume, and the current
        // header is snapshotted.
        super.onPause();
        App.deactivate();
        tempTitle = title;
        tempSubtitle = subtitle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach the main-frame fragment only; a second-pane fragment is not forwarded to
        // here.
        Fragment fragment = fragmentManager.findFragmentByTag("fragment");
        // Results are forwarded to the main fragment, except ImageGalleryFragment.
        if (fragment != null && !(fragment instanceof ImageGalleryFragment)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator after restoration so it matches whether the drawer is open.
        drawerToggle.syncState();
    }

    /**
     * Applies the mode's visibility first, then hides the title or subtitle view when its text is
     * null or empty. For example, setHeader(0, "Растения:", null) shows the title and hides the
     * subtitle.
     */
    public void setHeader(int position, String title, String subtitle) {
        updateViewVisibility(position);
        this.title = title;
        this.subtitle = subtitle;
        if (title != null && !title.equalsIgnoreCase("")) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (subtitle != null && !subtitle.equalsIgnoreCase("")) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void invalidateMenu() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Showing the back button hides the drawer indicator; hiding it lets updateTitleLayout decide
     * the indicator and margin.
     */
    public void setBackButtonVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
            drawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            backButton.setVisibility(View.GONE);
            updateTitleLayout();
        }
    }

    /**
     * setMargins takes pixels, so large layouts get a fixed 20 px left margin regardless of
     * density.
     */
    private void updateTitleLayout() {
        // Adjust the title bar margin
        if (isLargeLayout()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(20, 0, 0, 0);
            titleBar.setLayoutParams(params);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            titleBar.setLayoutParams(params);
        }
    }

    /**
     * Writes the static flag, so every instance sees the new value.
     */
    public void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
    }

    public boolean isToolbarEnabled() {
        return toolbarEnabled;
    }

    public void showAlarmDialog(int dialogType) {
        HelpDialog dialogFragment = new HelpDialog(this, dialogType);
        dialogFragment.show();
    }

    /**
     * Width and height both come from the same dimension, giving a square banner, before the base
     * class loads it.
     */
    @Override
    protected void loadBanner(BannerAds bannerAds, KeyStore keyStore) {
        int value = (int) getResources().getDimension(R.dimen.l_size);
        bannerAds.setWidth(value);
        bannerAds.setHeight(value);

        super.loadBanner(bannerAds, keyStore);
    }

    //---- Ads ------------------------------------------------------------------------------------

    public void loadAds() {
        AppConfig config = ServiceLocator.get(AppConfig.class);
        this.adsManager.type(2)
                .frequency(1000, 6, 2)
                .add(AdNetwork.ADMOB, config.getAdMobInterstitialId())
                .add(AdNetwork.YANDEX, config.getYandexInterstitialId())
                .load(this);
    }

    public void refreshAds() {
        // The app has no show step for interstitials (see InterstitialAds), so navigation shows
        // none.
    }

    /**
     * After a billing result the base class refreshes first, then interstitials are preloaded
     * again.
     */
    @Override
    protected void refreshData(SettingsBillingTask.TaskResult result) {
        super.refreshData(result);
        //preload ads
        loadAds();
    }

    /**
     * Asks once per check whether to open auto-start settings. Positive and negative both record
     * that the prompt was shown, and only positive launches auto-start. The neutral "later" button
     * sets no flag here.
     */
    @Override
    protected void onPreload() {
        if (!ServiceLocator.get(AppServices.class).getAutoStart().needsAutoStart()) return;
        String appName = StringUtils.getString(R.string.app_name);
        String text = ServiceLocator.get(AppServices.class).getAutoStart().formatMessage(appName);

        new MessageDialog.Builder()
                .setAccentColor(Color.RED)
                .setTitle(R.string.dialog_title)
                .setMessage(text)
                .setPositiveButton(R.string.show)
                .setNegativeButton(android.R.string.no)
                .setNeutralButton(R.string.later)
                .build()
                .setListener(new MessageDialog.Listener() {
                    @Override
                    public void onPositive(String tag, Object data) {
                        ServiceLocator.get(AppServices.class).getAutoStart().setPermissionShown(true);
                        startDataLoad();
                    }

                    @Override
                    public void onNegative(String tag, Object data) {
                        ServiceLocator.get(AppServices.class).getAutoStart().setPermissionShown(true);
                    }
                })
                .show();
    }

    /**
     * Launches auto-start with the application context. Errors surface as the base class's error
     * dialog, while unsupported and success callbacks do nothing.
     */
    protected void startDataLoad() {
        Context context = getApplicationContext();
        ServiceLocator.get(AppServices.class).getAutoStart()
                .setListener(new AutoStartHelper.AutoStartListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        createErrorDialog(throwable).show();
                    }

                    @Override
                    public void onUnsupported() {

                    }

                    @Override
                    public void onSuccess() {

                    }
                })
                .launchAutoStart(context);
    }

    @Override
    protected CheckerViewModel.Main createViewModel() {
        return new MainCheckerViewModel();
    }

    @Override
    protected void onErrorShown() {
        //nothing
    }

    /**
     * Forwards the clicked list position; the footer is non-selectable, so positions match adapter
     * rows.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectMenuItem(position);
        }
    }

    /**
     * Raw AsyncTask: the progress dialog is shown on the main thread, importFromIntent runs in the
     * background, and the dialog is dismissed in onPostExecute. Only the first intent passed to
     * execute is used.
     */
    private class ImportTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return importIntent((Intent[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            // importIntent always returns null, so the cast to Void succeeds.
            Void aVoid = (Void) object;
            dismissProgress(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Загрузка из файла...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                // Showing may fail if the activity window is no longer valid
            }
        }

        protected Void importIntent(Intent... intents) {
            Intent intent = intents[0];
            MainActivity.this.importFromIntent(intent);
            return null;
        }

        protected void dismissProgress(Void aVoid) {
            // The default onPostExecute does nothing; dismiss failures, e.g. once the activity
            // window is gone, are swallowed and the reference is dropped.
            super.onPostExecute(aVoid);
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignore) {
            }
        }
    }

}
