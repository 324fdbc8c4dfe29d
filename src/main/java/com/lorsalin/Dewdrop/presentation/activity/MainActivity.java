/*
 * Runs the app's main screen: a navigation drawer, a custom toolbar, and one content pane, or two
 * panes when the drawer layout is tagged "layout-large". onCreate inflates the layout, binds
 * views, picks the layout mode, builds the drawer toggle and opens the first screen from saved
 * state or intent extras. Drawer clicks go through selectMenuItem, showFragment and
 * replaceFragment into the pane tagged "fragment", while large layouts send detail screens through
 * showSecondFragment into the right pane tagged "second_fragment". Intents carrying a content or
 * file URI run ImportTask, which parses the text into PlantData records, inserts them and
 * refreshes the list. Title and subtitle have snapshot copies that onPause, onResume and the
 * drawer callbacks keep in step, and several flags are static, so every instance shares them.
 */
package com.lorsalin.Dewdrop.presentation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.App;
import com.fenlavo.alarm.core.SDKAlarmBootReceiver;
import com.fenlavo.common.view.activity.InfoActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import app.base.AbstractAppActivity;
import app.config.BackupConstants;
import app.config.BackupConstants.FragmentMode;
import app.billing.AppServices;
import app.dialog.AlarmTimePickerFragment;
import app.dialog.HelpDialog;
import lifecycle.ActivityHelper;
import app.core.ServiceLocator;
import media.AppHandlers;
import media.AppLogger;
import media.AppSettings;
import app.plant.ui.MenuAdapter;
import app.alarm.PlantData;
import app.notice.AppNotice;
import app.plant.ui2.AppVersionController;
import app.plant.ui2.ImageGalleryFragment;
import app.plant.ui2.ListHost;
import app.plant.ui2.PlantCreateFragment;
import app.plant.ui2.PlantEditorFragment;
import app.plant.ui2.PlantInfoFragment;
import app.plant.ui2.TaskListFragment;
import app.photo.PhotoSerializer;
import app.calendar.SettingsFragment;
import app.AnimationHelper;
import app.PlantDateUtils;
import app.view.TipView;

public class MainActivity extends AbstractAppActivity {

    /**
     * Tags for the main-pane and right-pane fragments; every findFragmentByTag lookup in this
     * class depends on them matching the tags used in replaceFragment and applySecondFragment.
     */
    private static final String FIRST_FRAGMENT = "fragment";
    private static final String SECOND_FRAGMENT = "second_fragment";
    /**
     * Bundle keys for the toolbar title texts written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String TITLE = "title";
    private static final String SUBTITLE = "subtitle";

    // Это переменная для настроечной заливки активити
    // В ней помещается последняя выбранная залитость экрана, и добавляется в бандл при повороте,
    // иначе цвет будет скидываться и заливка будет сходить
    private int toolbarColor;
    /**
     * Static, so the value is shared by all instances and survives recreation; it is cleared when
     * the drawer opens on an unlocked layout and set again on close and on some back presses.
     */
    private static boolean menuEnabled = true;
    public LinearLayout editPlantLayout;
    public LinearLayout extraLayout;
    public LinearLayout titleBar;
    //text
    protected TextView titleView;
    protected TextView subtitleView;
    public Toolbar toolbar;

    protected Spinner searchSpinner;
    public EditText searchEdit;
    public RelativeLayout choiceButtonLayout;
    public ImageView whiteArrow;
    public Button myPlantsButton;
    public Button allPlantsButton;
    public ImageButton backButton;
    protected ActionBarDrawerToggle drawerToggle; // homebutton
    public boolean drawerIndicator = true;
    protected String title;
    protected String subtitle;
    /**
     * Snapshots of title and subtitle taken in onPause; onResume copies them back into
     * title/subtitle when it had to overwrite those with the app name, and onSaveInstanceState
     * resets the fields to them.
     */
    protected String tempTitle;
    protected String tempSubtitle;
    /**
     * Last fragment handed to replaceFragment or built by selectMenuItem; the time picker from the
     * task dialog uses it as its target fragment.
     */
    public Fragment currentFragment;
    /**
     * Drawer position that also selects the toolbar layout in updateVisibleViews; setToolbarTitle
     * and updateVisibleViews overwrite it for any position other than -1.
     */
    public int selectedPosition;
    public InputMethodManager inputMethodManager;
    /**
     * Only stored in and restored from the instance-state bundle within this class.
     */
    public int backButtonType; // Тип кнопки назад
    private long firstLaunchTime = 0;
    public LinearLayout generalBar;
    /**
     * Width of the left pane and top offset of both panes in two-pane mode, loaded from dimension
     * resources in onCreate after the first applyLayoutForSize call; the call from onResume uses
     * the loaded values.
     */
    private int leftMargin;
    private int toolbarHeight;
    private AnimationHelper viewTransitions = new AnimationHelper();  // Хранилище визуальных эффектов кнопок, тулбаров и т.д
    //tablet mode props
    private LinearLayout firstFrame;
    private FrameLayout secondFrame;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MenuAdapter drawerAdapter;
    /**
     * Static fields, shared by all instances and kept while the process lives.
     */
    private static int navigationMode;
    private static boolean tabletMode;

    /**
     * Set to true only in applyLayoutForSize for the large layout and never cleared, so once true
     * it stays true for this instance.
     */
    private boolean drawerLocked;

    private TipView tipView;

    /**
     * Used by importFromIntent to append imported text to the backup file.
     */
    private PlantDateUtils importHelper = new PlantDateUtils();
    private FragmentManager fragmentManager;
    /**
     * Held so showTaskDialog can tell whether its dialog is already on screen and avoid stacking a
     * second one.
     */
    private AlertDialog taskDialog;

    /**
     * Builds the drawer footer: a RelativeLayout wrapper holding the TipView. The TipView is
     * created only when the field is null, so a later call returns an empty wrapper and the view
     * stays in its first parent. Its left margin is 20 dp converted to pixels by screen density;
     * at density 2.0 that is 40 px, at 1.5 it is 30 px.
     */
    private View createTipView() {
        RelativeLayout wrapper = new RelativeLayout(this);
        /* Создание TipView на главном экране */
        if (tipView == null) {
            tipView = new TipView(this);
            tipView.setTextSize(18);
            tipView.setTypeface(null, Typeface.BOLD_ITALIC);
            tipView.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            float scale = getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (20 * scale);
            params.leftMargin = dpAsPixels;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            tipView.setLayoutParams(params);

            wrapper.addView(tipView);

            // Fills in the current notice text without the fade-in, since the footer is not
            // visible yet.
            updateTip(false);
        }
        return wrapper;
    }

    /**
     * Casts whatever ActivityHelper reports as the current activity; the cast throws
     * ClassCastException if that activity is of another class, and the result is null if none is
     * recorded.
     */
    public static MainActivity getInstance() {
        return (MainActivity) ActivityHelper.getInstance().getCurrentActivity();
    }

    public static int getNavigationMode() {
        return navigationMode;
    }

    /**
     * Reads the tag set on drawer_layout by the inflated layout variant to choose the mode, so
     * every layout variant must set this tag or equals throws a NullPointerException. On
     * "layout-large" the drawer is marked locked and, if the right pane already holds a fragment,
     * the left pane is narrowed to leftMargin below the toolbar; any other tag locks the screen to
     * portrait.
     */
    private void applyLayoutForSize() {
        String layoutTag = (String) drawerLayout.getTag();
        if (layoutTag.equals("layout-large")) {

            drawerLocked = true;
            // Runs again from onResume, so a two-pane split still present after recreation gets
            // its narrowed left pane back.
            if (isSecondFragmentShown()) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(leftMargin, FrameLayout.LayoutParams.MATCH_PARENT);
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

    /**
     * Needs setContentView to have run first. firstFrame and secondFrame are fetched here, and the
     * pane methods re-fetch them if they are still null.
     */
    private void bindViews() {
        generalBar = findViewById(R.id.general_bar);
        generalBar.setVisibility(View.VISIBLE);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        choiceButtonLayout = findViewById(R.id.choice_button_layout);
        whiteArrow = findViewById(R.id.white_arrow_imageview);
        myPlantsButton = findViewById(R.id.my_plants_button);
        allPlantsButton = findViewById(R.id.all_plants_button);
        backButton = findViewById(R.id.back_button);
        searchSpinner = findViewById(R.id.search_spinner);
        searchEdit = findViewById(R.id.edit_search);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editPlantLayout = findViewById(R.id.edit_plant_linear);

        // два фрейма для рендера parts (tablet mode)
        firstFrame = findViewById(R.id.first_frame);
        secondFrame = findViewById(R.id.content_frame_second);
    }

    public static boolean isTabletMode() {
        return tabletMode;
    }

    /**
     * Asks the user to view tasks now or later, returning at once if the dialog is already
     * showing. OK opens TaskListFragment with toolbar layout 1 and, on a large layout, removes the
     * right pane if it holds a fragment; on other layouts it hides the back arrow. Later opens
     * AlarmTimePickerFragment with bundle_int -1, alarm_type 2 and request code 7, reporting to
     * currentFragment.
     */
    private void showTaskDialog(boolean vibrate) {
        if (taskDialog != null && taskDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        builder.setMessage(getResources().getString(R.string.see_task));
        builder.setTitle(getResources().getString(R.string.task));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showFragment(new TaskListFragment(), false);
                updateVisibleViews(1);
                if (isDrawerLocked()) {
                    Fragment fragment = fragmentManager.findFragmentByTag(SECOND_FRAGMENT);
                    if (fragment != null) {
                        showSecondFragment(null, false, FragmentMode.REMOVE_FRAGMENT);
                    }
                } else {
                    setBackArrowVisible(false);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AlarmTimePickerFragment newFragment = new AlarmTimePickerFragment();
                Bundle args = new Bundle();
                args.putInt("bundle_int", -1);
                args.putInt("alarm_type", 2);
                newFragment.setArguments(args);
                newFragment.setTargetFragment(currentFragment, 7);
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });
        taskDialog = builder.create();
        taskDialog.show();
        if (vibrate) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibration pattern per the Vibrator API: wait 100 ms, vibrate 800 ms, wait 100 ms;
            // the -1 repeat index plays it once.
            v.vibrate(new long[]{100, 800, 100}, -1);
        }
    }

    public static void setNavigationMode(int mode) {
        MainActivity.navigationMode = mode;
    }

    /**
     * Замена основного фрагмента
     *
     * @param fragment    новый фрагмент
     * @param addToBackStack добавить в back stack
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        // Assigned before the commit, so it points at the new fragment even if both commit
        // attempts fail.
        currentFragment = fragment;
        // popBackStack only queues a pop, so getBackStackEntryCount does not drop inside the loop
        // and one pop is queued for each existing entry; with 3 entries, 3 pops are queued and run
        // with the replace.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, fragment, FIRST_FRAGMENT);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // If commit() throws, the same transaction is tried again with commitAllowingStateLoss();
        // errors from both attempts are only printed.
        try {
            transaction.commit();
            // Running the queued pops and the replace at once lets callers find the new fragment
            // by tag right after this method returns.
            fragmentManager.executePendingTransactions();
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            } catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
    }

    public static void setTabletMode(boolean tabletMode) {
        MainActivity.tabletMode = tabletMode;
    }

    /**
     * ADD narrows the left pane to leftMargin wide with a toolbarHeight top margin, shows the
     * right frame, clears the back stack and puts the fragment in the right pane. REMOVE gives the
     * left pane full width starting leftMargin from the left, hides the right frame and removes
     * whatever is tagged as the right pane, ignoring the fragment argument. Any other mode does
     * nothing. With leftMargin 300 px, ADD gives a 300 px wide left pane, while REMOVE makes it
     * fill the width from x = 300.
     */
    private void applySecondFragment(Fragment fragment, boolean addToBackStack, FragmentMode fragmentMode) {
        if (firstFrame == null) {
            firstFrame = findViewById(R.id.first_frame);
        }
        if (secondFrame == null) {
            secondFrame = findViewById(R.id.content_frame_second);
        }
        if (fragmentMode == FragmentMode.ADD_FRAGMENT) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(leftMargin, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, toolbarHeight, 0, 0);
            firstFrame.setLayoutParams(params);
            secondFrame.setVisibility(View.VISIBLE);
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // ListHost fragments enter the right pane without the enter animation; all others use
            // R.anim.anim.
            if (!(fragment instanceof ListHost))
                transaction.setCustomAnimations(R.anim.anim, 0);
            transaction.replace(R.id.content_frame_second, fragment, SECOND_FRAGMENT);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            fragmentManager.executePendingTransactions();
        } else if (fragmentMode == FragmentMode.REMOVE_FRAGMENT) { // REMOVE
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(leftMargin, toolbarHeight, 0, 0);
            firstFrame.setLayoutParams(params);
            secondFrame.setVisibility(View.GONE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragmentManager.findFragmentByTag(SECOND_FRAGMENT));
            // This commit is not executed at once, so isSecondFragmentShown can still return true
            // until the removal runs.
            transaction.commit();
        }
    }

    /**
     * Called when the back arrow is hidden; on unlocked layouts it also turns the hamburger
     * indicator back on.
     */
    private void resetTitleMargin() {
        if (isDrawerLocked()) {
            // With the drawer locked, the title is shifted by 20 raw pixels, not dp.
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

    // Открывает фрагмент информации о растении
    private void openPlantInfo(int plantId) {
        Fragment infoFragment = new PlantInfoFragment();
        Bundle args = new Bundle();
        args.putInt("plant_id", plantId);
        infoFragment.setArguments(args);
        if (isDrawerLocked()) {
            showSecondFragment(infoFragment, false, FragmentMode.ADD_FRAGMENT);
        } else {
            showFragment(infoFragment, false);
        }
        viewTransitions.hideAll(generalBar);

    }

    /**
     * Восстановление заголовка после закрытия меню
     */
    private void restoreToolbarState() {
        setMenuEnabled(true);
        refreshMenu();
        setToolbarTitle(selectedPosition, title, subtitle);
    }

    /**
     * Отображение диалоговых окон
     *
     * @param helpId id тэга HelpContent
     */
    public void showInfoDialog(int helpId) {
        HelpDialog helpDialog = new HelpDialog(this, helpId);
        helpDialog.show();
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    /**
     * Called from onDrawerSlide with the slide offset, 0 when closed and 1 when fully open; the
     * color is derived by AnimationHelper.fadedColor and stored for onSaveInstanceState.
     */
    public void applyToolbarAlpha(float alphaValue) {
        toolbarColor = viewTransitions.fadedColor(alphaValue);
        toolbar.setBackgroundColor(toolbarColor);
    }

    /**
     * Runs on the ImportTask background thread. For a content URI the text is read through the
     * ContentResolver, appended to the backup file, parsed by PhotoSerializer into PlantData
     * records, and each record is passed to the file manager with "insert". Any Throwable is only
     * printed, so records inserted before a failure stay. A null intent or null data does nothing.
     */
    public void importFromIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null && data.getScheme().equals("content")) {
                try {
                    InputStream in = getContentResolver().openInputStream(data);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    String ret = "";
                    while ((line = reader.readLine()) != null) {
                        ret += line + "\n";
                    }
                    reader.close();
                    importHelper.appendToFile(ret, BackupConstants.BACKUP_FILE_NAME, true);
                    PhotoSerializer photoSerializer = new PhotoSerializer();
                    for (PlantData plantData : photoSerializer.parse(ret)) {
                        ServiceLocator.get(AppServices.class).getFileManager().execute(plantData, "insert");
                    }
                    // Вызывается из фонового потока, поэтому обновление идёт через главный поток
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshFragment();
                        }
                    }, 1000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // File URIs are imported only when the file exists and lies outside the app's own data
            // directory.
            if (data != null && data.getScheme().equals("file")) {
                String path = data.getPath();
                File file = new File(path);
                if (file.exists() && !isInAppDataDir(file)) {
                    StringBuilder text = new StringBuilder();
                    String line;
                    BufferedReader br;
                    try {
                        FileInputStream in = new FileInputStream(file);
                        br = new BufferedReader(new InputStreamReader(in));
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        br.close();
                        importHelper.appendToFile(text.toString(), BackupConstants.BACKUP_FILE_NAME, true);
                        PhotoSerializer photoSerializer = new PhotoSerializer();
                        for (PlantData plantData : photoSerializer.parse(text.toString())) {
                            ServiceLocator.get(AppServices.class).getFileManager().execute(plantData, "insert");
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshFragment();
                            }
                        }, 1000);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. With base "/d/app",
     * "/d/app/files/x" is inside, while "/d/app2/x" is not because the separator is appended
     * before the prefix test. If resolving fails the file counts as inside, so importFromIntent
     * skips it.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Обновляет режим блокировки DrawerLayout в зависимости от размаера экрана.
     */
    public void updateDrawerLockMode() {
        if (isDrawerLocked()) {
            setDrawerLock(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        } else {
            setDrawerLock(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Возвращает значение режима большого экрана.
     */
    public boolean isDrawerLocked() {
        return drawerLocked;
    }

    /**
     * Получение инфы об открыватости бургера.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Показан ли второй фрагмент.
     */
    public boolean isSecondFragmentShown() {
        Fragment fragment = fragmentManager.findFragmentByTag(SECOND_FRAGMENT);
        return (fragment != null);
    }

    /**
     * Only a ListHost in the main pane is reloaded; any other fragment is left alone.
     */
    public void refreshFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag(FIRST_FRAGMENT);
        if (fragment instanceof ListHost) {
            ((ListHost) fragment).refreshList();
        }
    }

    public void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Установка фрагмента для выбранного пункта меню.
     *
     * @param position позиция, на которую нужно установить
     * @param delayed  отложить действие
     */
    public void selectMenuItem(final int position, boolean delayed) {
        selectedPosition = position;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switch (selectedPosition) {
                    case 0:
                        setNavigationMode(1);
                        currentFragment = new ListHost();
                        break;
                    case 1:
                        currentFragment = new TaskListFragment();
                        break;
                    case 2:
                        currentFragment = new SettingsFragment();
                        break;
                    case 3:
                        // Fully qualified because the imported SettingsFragment, used for position
                        // 2, is a different class.
                        currentFragment = new app.plant.ui2.SettingsFragment();
                        break;
                    case 4:
                        currentFragment = new AppVersionController();
                        setToolbarTitle(4, getString(R.string.information_label), null);
                        break;
                }
                /* Поменять фрагмент */
                if (currentFragment != null) {
                    showFragment(currentFragment, false);
                }
            }
        };
        if (delayed) {
            AppHandlers.UI.postDelayed(runnable, 450);
        } else {
            AppHandlers.UI.post(runnable);
        }

        /* Выделить пункт меню */
        drawerAdapter.setSelectedPosition(selectedPosition);

        // On large layouts the drawer stays open, so it is closed only on unlocked layouts, 100 ms
        // after the click.
        if (!isDrawerLocked()) {
            // Откладываемый вызов на закрытие меню, необходимо для небольшой паузы.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(drawerList);
                }
            }, 100);
        }
    }

    /**
     * Показывает и скрывает элементы тулбара в зависимости от экрана.
     */
    public void updateVisibleViews(int position) {
        if (position != -1) {
            selectedPosition = position;
        }
        switch (position) {
            case 0:
                viewTransitions.showAll(choiceButtonLayout, titleBar, titleView, subtitleView);
                viewTransitions.hideAll(searchEdit, backButton);
                break;
            case 1:
                viewTransitions.showAll(titleBar, titleView, subtitleView);
                viewTransitions.hideAll(choiceButtonLayout, backButton);
                break;
            case 2:
                viewTransitions.showAll(titleBar, titleView, subtitleView);
                viewTransitions.hideAll(choiceButtonLayout, searchEdit, backButton);
                break;
            case 3:
                viewTransitions.showAll(titleBar, titleView, subtitleView);
                viewTransitions.hideAll(choiceButtonLayout, searchEdit, backButton);
                break;
            case 9:
                viewTransitions.showAll(titleBar, titleView, subtitleView);
                viewTransitions.hideAll(choiceButtonLayout, searchEdit);
                break;
            case 7:
                viewTransitions.showAll(titleBar, titleView, subtitleView);
                viewTransitions.hideAll(choiceButtonLayout, searchEdit);
                break;
            case 10:
                viewTransitions.hideAll(choiceButtonLayout);
                viewTransitions.showAll(searchEdit, backButton);
                break;
        }
    }

    /**
     * Устанавливает режим доступности открытия/закрытия DrawerLayout.
     */
    public void setDrawerLock(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * Отображение фрагмента на экране.
     *
     * @param fragment    фрагмент
     * @param addToBackStack добавить ли в back stack
     */
    public void showFragment(final Fragment fragment, final boolean addToBackStack) {
        if (isFinishing()) {
            return;
        }
        runAction(new Runnable() {
            @Override
            public void run() {
                replaceFragment(fragment, addToBackStack);
            }
        });
    }

    /**
     * Отображение фрагмента плюс на правой половине экрана.
     *
     * @param fragment    фрагмент
     * @param addToBackStack добавить ли в back stack
     */
    public void showSecondFragment(final Fragment fragment, final boolean addToBackStack, final FragmentMode fragmentMode) {
        if (isFinishing()) {
            return;
        }
        runAction(new Runnable() {
            @Override
            public void run() {
                applySecondFragment(fragment, addToBackStack, fragmentMode);
            }
        });
    }

    /**
     * Updates visible views and selectedPosition for the position first, then stores the texts
     * that restoreToolbarState and onSaveInstanceState rely on. A null or empty text hides its
     * view; "Plants" with a null subtitle shows only the title.
     */
    public void setToolbarTitle(int position, String title, String subtitle) {
        updateVisibleViews(position);
        this.title = title;
        this.subtitle = subtitle;
        if (title == null || title.equalsIgnoreCase("")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        if (subtitle == null || subtitle.equalsIgnoreCase("")) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);

        }

        titleView.setText(title);
        subtitleView.setText(subtitle);

    }

    /**
     * Showing the arrow hides the hamburger; hiding it restores the title margin and, on unlocked
     * layouts, the hamburger.
     */
    public void setBackArrowVisible(boolean enabled) {
        if (enabled) {
            backButton.setVisibility(View.VISIBLE);
            drawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            backButton.setVisibility(View.GONE);
            resetTitleMargin();
        }
    }

    public void setMenuEnabled(boolean enabled) {
        MainActivity.menuEnabled = enabled;
    }

    /**
     * Обновление адаптера drawer.
     */
    public void resetDrawerAdapter() {
        drawerAdapter.refresh();
    }

    /**
     * Смена и обновление tip на экране
     *
     * @param shouldAnimate анимировать ли появление tip
     */
    public void updateTip(boolean shouldAnimate) {
        final AppNotice appNotice = new AppNotice();
        appNotice.loadFromConfig();
        Date endDate = appNotice.getEndDate();
        Date today = new Date();
        if (endDate != null && today.before(endDate)) {
            String tipTextViewContent = appNotice.getTitle() + "\n" + appNotice.getDescription();
            tipView.setText(tipTextViewContent.replace("\\n", "\n")); // Фикс переноса строки в активити

            /* Добавление интерактивности */
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoActivity.start(MainActivity.this);
                }
            });

            /* Визуальный поднятие оповещения */
            if (shouldAnimate) {
                viewTransitions.fadeIn(tipView);
            }

        } else {
            tipView.setText(null);
            tipView.setOnClickListener(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = fragmentManager.findFragmentByTag(FIRST_FRAGMENT);
        if (fragment != null && !(fragment instanceof ImageGalleryFragment)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        drawerToggle.setDrawerIndicatorEnabled(true);
        Fragment fragment = fragmentManager.findFragmentByTag(FIRST_FRAGMENT);
        Fragment secondFragment = fragmentManager.findFragmentByTag(SECOND_FRAGMENT);
        if (fragment instanceof PlantCreateFragment && !(secondFragment instanceof PlantCreateFragment)) {
            showFragment(new ListHost(), false);
        } else if (secondFragment instanceof PlantCreateFragment) {
            MainActivity.setNavigationMode(1);
            showSecondFragment(secondFragment, false, FragmentMode.REMOVE_FRAGMENT);
            setBackArrowVisible(false);
            setMenuEnabled(true);
            setToolbarTitle(0, "Растения:", null);
        } else if (fragment instanceof TaskListFragment) {
            ((TaskListFragment) fragment).onDataChanged();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else
                super.onBackPressed();
        } else if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).onBackPressed();
            super.onBackPressed();
        } else if (fragment instanceof PlantInfoFragment) {
            setToolbarTitle(0, "Растения:", null);
            Fragment listFragment = new ListHost();
            Bundle args = new Bundle();
            // The info screen's positions array goes to the new list under the "position" key.
            args.putIntArray("position", ((PlantInfoFragment) fragment).getPositions());
            listFragment.setArguments(args);
            showFragment(listFragment, false);
            setDrawerLock(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (secondFragment instanceof PlantInfoFragment) {
            // The passed fragment is ignored in REMOVE mode; the removal is found by the
            // right-pane tag.
            showSecondFragment(secondFragment, false, FragmentMode.REMOVE_FRAGMENT);
            setToolbarTitle(0, "Растения:", null);
            generalBar.setVisibility(View.VISIBLE);
            drawerToggle.setDrawerIndicatorEnabled(false);
            setBackArrowVisible(false);
            if (fragment instanceof ListHost) {
                ((ListHost) fragment).onSecondFragmentClosed();
            }
        } else if (fragment instanceof ImageGalleryFragment) {
            openPlantInfo(((ImageGalleryFragment) fragment).getPlantId());
        } else if (secondFragment instanceof ImageGalleryFragment) {
            openPlantInfo(((ImageGalleryFragment) secondFragment).getPlantId());
        } else if (fragment instanceof PlantEditorFragment) {
            openPlantInfo(((PlantEditorFragment) fragment).getPlantId());
        } else if (secondFragment instanceof PlantEditorFragment) {
            openPlantInfo(((PlantEditorFragment) secondFragment).getPlantId());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isDrawerLocked()) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Входная точка, определение фрагмента на основе флагов, выставление значений переменных.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getAction() != null) {
            new ImportTask().execute(intent);
        }
        boolean startTaskFragment = intent.getBooleanExtra("start_task_fragment", false);
        boolean startPlantInfoFragment = intent.getBooleanExtra("start_plant_info_fragment", false);
        // Removed so later reads of getIntent() no longer see these requests.
        intent.removeExtra("start_task_fragment");
        intent.removeExtra("start_plant_info_fragment");

        setContentView(R.layout.activity_dr_menu);
        fragmentManager = getSupportFragmentManager();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        /* Устанавливаются параметры и прочее отображение панельки menu */
        drawerAdapter = new MenuAdapter(this);
        // The footer goes in before setAdapter, which ListView on older platform versions
        // requires, and is non-selectable so taps on it do not reach DrawerItemClickListener.
        drawerList.addFooterView(createTipView(), "Potato", false);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        bindViews();

        // Fragments restored by the system are reconnected to this activity; the ListHost gets the
        // saved bundle only on recreation. Errors are only printed.
        try {
            Fragment fragment = fragmentManager.findFragmentByTag(FIRST_FRAGMENT);
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).setActivity(this);
            }
            if (fragment instanceof TaskListFragment) {
                ((TaskListFragment) fragment).setActivity(this);
            }
            if (fragment instanceof ListHost && savedInstanceState != null) {
                ((ListHost) fragment).attachHost(this, savedInstanceState);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        applyLayoutForSize();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); // Установить toolbar как action bar
        // On unlocked layouts, opening the drawer saves the visible title texts, disables the
        // options menu and shows the app name; closing restores them through restoreToolbarState.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.general, R.string.custom) {
            /**
             * Вызывается при открытии меню.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isDrawerLocked()) {
                    title = titleView.getText().toString();
                    subtitle = subtitleView.getText().toString();
                    setMenuEnabled(false);
                    refreshMenu();
                    syncState();
                    // Скрываем все лишнее
                    viewTransitions.hideAll(choiceButtonLayout, searchEdit);
                    subtitleView.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.app_name));
                    setDrawerLock(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                restoreToolbarState();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (!isDrawerLocked()) {
                    applyToolbarAlpha(slideOffset);
                    // The arrow shows only when the drawer is fully closed and hides while it
                    // moves or is open.
                    if (slideOffset == 0) {
                        whiteArrow.setVisibility(View.VISIBLE);
                    } else {
                        whiteArrow.setVisibility(View.GONE);
                    }
                }
            }
        };

        // Large layouts keep the drawer permanently open, so the hamburger is off there.
        drawerToggle.setDrawerIndicatorEnabled(!isDrawerLocked());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        setBackArrowVisible(false);
        leftMargin = (int) getResources().getDimension(R.dimen.left_margin_left_menu);
        toolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
        // User preference, defaulting to true, for opening the drawer automatically on a fresh
        // start.
        boolean shouldShowMenu = AppSettings.getInstance().getPreferences().getBoolean("hideShowMenuCheckbox", true);
        // Only a fresh launch with neither extra shows the plant list; on unlocked layouts the
        // drawer then opens after 1.5 s when the preference allows.
        if (savedInstanceState == null && !startTaskFragment && !startPlantInfoFragment) {
            setToolbarTitle(0, "Растения:", null);
            selectMenuItem(0, false);
            updateDrawerLockMode();
            if (shouldShowMenu && !isDrawerLocked()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(drawerList);
                    }
                }, 1500);
            }
        }
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, and 0 is taken to mean no color was saved,
            // so the toolbar background is left unchanged.
            toolbarColor = savedInstanceState.getInt("toolbarColor");
            if (toolbarColor != 0)
                toolbar.setBackgroundColor(toolbarColor);
            title = savedInstanceState.getString(TITLE);
            subtitle = savedInstanceState.getString(SUBTITLE);
            // The saved drawer highlight goes to the adapter, then selectedPosition is overwritten
            // by the separately saved toolbar position; the two values can differ.
            selectedPosition = savedInstanceState.getInt("selected_position_menu");
            drawerAdapter.setSelectedPosition(selectedPosition);
            selectedPosition = savedInstanceState.getInt("position");
            tempTitle = savedInstanceState.getString("temptitle");
            tempSubtitle = savedInstanceState.getString("tempsubtitle");
            boolean menu_button_visibility = savedInstanceState.getBoolean("menu_button_visibility");
            int back_button_visibility = savedInstanceState.getInt("back_button_visibility");
            backButtonType = savedInstanceState.getInt("back_button_type");
            drawerToggle.setDrawerIndicatorEnabled(menu_button_visibility);
            backButton.setVisibility(back_button_visibility);
            int lockMode = savedInstanceState.getInt("lock_mode");
            setDrawerLock(lockMode);
        }

        if (startTaskFragment) {
            // Launched without vibration here; onNewIntent vibrates for the same request.
            showTaskDialog(false);
        }
        if (startPlantInfoFragment) {
            Fragment infoFragment = new PlantInfoFragment();
            Bundle args = new Bundle();
            // The plant shown is the file manager's last id, not a value from the intent.
            args.putInt("plant_id", ServiceLocator.get(AppServices.class).getFileManager().getLastId());
            infoFragment.setArguments(args);
            // Unlike onNewIntent, this path always uses the main pane and adds it to the back
            // stack.
            showFragment(infoFragment, true);
        }

        SDKAlarmBootReceiver.start(getApplicationContext());
    }

    /**
     * Обработка команды, полученной из бара Notification.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean startPlantInfoFragment = intent.getBooleanExtra("start_plant_info_fragment", false);
        if (startPlantInfoFragment) {
            Fragment infoFragment = new PlantInfoFragment();
            Bundle args = new Bundle();
            args.putInt("plant_id", ServiceLocator.get(AppServices.class).getFileManager().getLastId());
            infoFragment.setArguments(args);
            if (isDrawerLocked()) {
                showSecondFragment(infoFragment, true, FragmentMode.ADD_FRAGMENT);
            } else {
                showFragment(infoFragment, true);
            }
        }

        boolean startTaskFragment = intent.getBooleanExtra("start_task_fragment", false);
        if (startTaskFragment) {
            showTaskDialog(true);
        }
        new ImportTask().execute(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.deactivate();
        // Snapshot that onResume and onSaveInstanceState use to undo the app-name title shown
        // while the drawer is open.
        tempTitle = title;
        tempSubtitle = subtitle;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after state restore so the indicator matches the drawer's open state.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.activate();
        // With the drawer open on an unlocked layout the toolbar shows the app name with position
        // -1, leaving visible views alone. setToolbarTitle overwrote the title fields, so they are
        // reset from the onPause snapshot.
        if (isDrawerOpen() && !isDrawerLocked()) {
            setToolbarTitle(-1, getString(R.string.app_name), null);
            title = tempTitle;
            subtitle = tempSubtitle;
        } else {
            setToolbarTitle(selectedPosition, title, subtitle);
        }
        applyLayoutForSize();
        firstLaunchTime = AppSettings.getInstance().getPreferences().getLong("first_application_time", 0L);
        // The first launch time is stored once; later resumes find a non-zero value and keep it.
        if (firstLaunchTime == 0) {
            AppSettings.getInstance().getPreferences().putLong("first_application_time", System.currentTimeMillis());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            outState.putString("temptitle", title);
            outState.putString("tempsubtitle", subtitle);
            title = titleView.getText().toString();
            subtitle = subtitleView.getText().toString();
            outState.putString(TITLE, title);
            outState.putString(SUBTITLE, subtitle);
            outState.putInt("toolbarColor", toolbarColor);
            title = tempTitle;
            subtitle = tempSubtitle;
            drawerToggle.isDrawerIndicatorEnabled();
            outState.putBoolean("menu_button_visibility", drawerToggle.isDrawerIndicatorEnabled());
            outState.putInt("back_button_visibility", backButton.getVisibility());
            outState.putInt("back_button_type", backButtonType);
            outState.putBoolean("isDrawerLocked", isDrawerLocked());
            outState.putInt("lock_mode", drawerLayout.getDrawerLockMode(drawerList));
            outState.putInt("selected_position_menu", drawerAdapter.getSelectedPosition());
            outState.putInt("position", selectedPosition);
            Fragment fragment = fragmentManager.findFragmentByTag(FIRST_FRAGMENT);
            if (fragment instanceof ListHost) {
                ((ListHost) fragment).saveListState(outState);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            AppLogger.logError(e);
            AppLogger.log("cant save state timepicker after rotate?");
        }
    }

    /**
     * Нажатие и обработка на пункты боковой навигации.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Drawer clicks always use the delayed path, giving the drawer time to close before the
         * fragment swap.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectMenuItem(position, true);
        }
    }

    /**
     * Задача импорта данных из intent.
     */
    private class ImportTask extends AsyncTask<Intent, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Intent... intents) {
            importFromIntent(intents[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignored) {
            }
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
            } catch (Exception ignored) {

            }
        }
    }
}
