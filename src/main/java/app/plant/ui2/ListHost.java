/*
 * Runs the plant list screen inside MainActivity. It switches between the all-plants and my-plants
 * lists, filters them through the activity's search box, and drives copy, delete, send and edit
 * modes over the list. Each list change goes through reloadAdapter, which builds a new
 * PlantListAdapter from the navigation mode kept statically on MainActivity and from the current
 * search text. The static pending flags are set by the menu actions, and they decide which menu is
 * inflated, which toolbar title shows and what PlantActionTask does when done is pressed.
 * attachHost can supply mainActivity and a saved bundle ahead of onActivityCreated, which
 * otherwise takes the activity from getActivity. saveListState and restoreListState share the same
 * bundle keys.
 */
package app.plant.ui2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import app.AnimationHelper;
import app.billing.AppServices;
import app.config.BackupConstants;
import app.core.ServiceLocator;
import app.plant.ui.PlantListAdapter;
import lifecycle.ActivityHelper;
import app.util.ViewUtils;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

/**
 * Handles clicks for the two list tabs, the back button and the empty-list add button through one
 * onClick, chosen by view id.
 */
public class ListHost extends ListScrollFragment implements View.OnClickListener {

    /**
     * Set by attachHost, or from getActivity in onActivityCreated when it is still null.
     */
    private MainActivity mainActivity;

    /**
     * Id of the plant last opened in the info pane, written by openPlant.
     */
    int selectedPlantId;
    private PlantListAdapter plantAdapter;
    private int scrollPosition = 0;
    protected LinearLayout emptyListLayout;
    private Button addToEmptyButton;
    private View rootView;

    AnimationHelper animationHelper = new AnimationHelper();

    /**
     * Offset passed to translateX for the white arrow by both show methods, in opposite order:
     * showAllPlants passes 0 then titleDistance, and showMyPlants passes titleDistance then 0.
     */
    private int titleDistance;

    /**
     * True from the end of openSearch's animation until closeSearch, or as restored from the
     * bundle. While it is true, each text change rebuilds the adapter and any change of scroll
     * state hides the keyboard.
     */
    private boolean searchActive = false;
    /**
     * A true reloadOnShow makes showMyPlants and showAllPlants call reloadAdapter; false skips
     * that one reload, and both methods set it back to true afterwards.
     */
    private boolean reloadOnShow = true;
    private boolean listLoaded;
    private Bundle savedArguments;

    private String searchText = "";
    /**
     * These flags are static, so every instance shares them and they outlast fragment recreation.
     * The matching menu action sets each one, and onCreateOptionsMenu and PlantActionTask read
     * them. handleBack, showCurrentList and init clear all four, and PlantActionTask clears all
     * but editPending.
     */
    public static boolean sendPending;
    public static boolean copyPending;
    public static boolean editPending;
    public static boolean deletePending;
    /**
     * Replaced with a new Handler on every openPlant call.
     */
    Handler handler;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's own keys go into the same bundle the framework saves for the fragment.
        saveListState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the instance is retained, fields such as rootView, plantAdapter and the views
        // found in onActivityCreated survive a configuration change, and onCreateView and the null
        // checks below rely on this.
        this.setRetainInstance(true);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each lookup runs only while its field is null, so a retained instance keeps the objects
        // it found before.
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();

        if (listView == null)
            listView = mainActivity.findViewById(R.id.my_plants_listview);

        if (addToEmptyButton == null)
            addToEmptyButton = mainActivity.findViewById(R.id.add_to_empty_my);

        if (emptyListLayout == null)
            emptyListLayout = mainActivity.findViewById(R.id.empty_list_add_message);

        // getDimension returns pixels as a float and the cast drops the fraction, so 120.7 becomes
        // 120.
        titleDistance = (int) mainActivity.getResources().getDimension(R.dimen.plants_title_distance);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // During a search, any change of scroll state, including the start of a drag,
                // hides the soft keyboard.
                if (searchActive) {
                    if (mainActivity != null)
                        mainActivity.inputMethodManager.hideSoftInputFromWindow(mainActivity.searchEdit.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        mainActivity.generalBar.setVisibility(View.VISIBLE);
        // showCurrentList either restores saved state or resets the toolbar, and then shows the
        // list for the current navigation mode.
        showCurrentList();

        if (addToEmptyButton != null)
            addToEmptyButton.setOnClickListener(this);

        mainActivity.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus forces the keyboard open; openSearch requests this focus when its
                // animation ends.
                if (hasFocus) {
                    mainActivity.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    mainActivity.inputMethodManager.hideSoftInputFromWindow(mainActivity.searchEdit.getWindowToken(), 0);
                }
            }
        });

        mainActivity.searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Outside a search, text changes made by the clearing code do not reload. During a
                // search, each keystroke builds a new adapter with the new text through
                // reloadAdapter.
                if (searchActive) {
                    reloadAdapter();
                }
            }
        });
        // Clearing a leftover query here reloads through the watcher only if searchActive is still
        // true.
        if (!mainActivity.searchEdit.getText().toString().equalsIgnoreCase("")) {
            mainActivity.searchEdit.setText("");
        }
        // restoreListState runs after the box is cleared, so the saved searchActive comes back
        // only once that clearing can no longer trigger a reload.
        if (savedArguments != null) {
            restoreListState(savedArguments);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the four ids below are handled; any other view sent to this listener does nothing.
        switch (v.getId()) {
            case R.id.my_plants_button: {
                // A tab press drops the saved scroll position and sets reloadOnShow, so the chosen
                // list is always rebuilt even after a step that had turned reloading off.
                resetScrollPosition();
                reloadOnShow = true;
                showMyPlants();
                break;
            }
            case R.id.all_plants_button: {
                resetScrollPosition();
                reloadOnShow = true;
                showAllPlants();
                break;
            }
            case R.id.add_to_empty_my: {
                // Turns the add button 45 degrees about its centre over 500 ms, and the all-plants
                // list is shown once the same 500 ms have passed, as the rotation ends.
                RotateAnimation animation = new RotateAnimation(0.0f, 45.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);

                addToEmptyButton.startAnimation(animation);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // reloadOnShow is not set here, so its current value decides whether this
                        // show reloads.
                        showAllPlants();
                    }
                }, 500);
                break;
            }
            case R.id.back_button: {
                handleBack();
                break;
            }


        }

    }

    /**
     * Called from onActivityCreated. With a saved bundle the saved modes come back; without one,
     * every pending flag is cleared and the toolbar returns to the plain list title. In both cases
     * the tab and back listeners are wired again and the list for the current navigation mode is
     * shown.
     */
    public void showCurrentList() {
        if (savedArguments != null) {
            restoreListState(savedArguments);
        } else {
            mainActivity.refreshMenu();
            mainActivity.backButtonType = 0;
            mainActivity.setBackArrowVisible(false);
            sendPending = false;
            copyPending = false;
            deletePending = false;
            editPending = false;
            mainActivity.setToolbarTitle(0, "Растения:", null);
            mainActivity.setMenuEnabled(true);
            mainActivity.refreshMenu();
            MainActivity.setTabletMode(false);
            mainActivity.updateDrawerLockMode();
        }

        mainActivity.myPlantsButton.setOnClickListener(this);
        mainActivity.allPlantsButton.setOnClickListener(this);
        mainActivity.backButton.setOnClickListener(this);
        mainActivity.drawerIndicator = true;
        mainActivity.updateDrawerLockMode();

        // When the box held text, clearing it may reload through the watcher, so reloadOnShow is set
        // false to stop showMyPlants or showAllPlants from reloading a second time.
        if (!mainActivity.searchEdit.getText().toString().equalsIgnoreCase("")) {
            mainActivity.searchEdit.setText("");
            reloadOnShow = false;
        }
        mainActivity.searchEdit.setText("");
        // Mode 0 shows the all-plants list. Any other value, including 3 from edit mode, shows the
        // my-plants list, which sets the mode to 1.
        if (MainActivity.getNavigationMode() == 0) {
            showAllPlants();
        } else {
            showMyPlants();
        }
    }

    private void showMyPlants() {
        MainActivity activity = mainActivity;
        // When ActivityHelper reports the activity unavailable, nothing changes, and reloadOnShow
        // keeps its value for the next call.
        if (ActivityHelper.isUnavailable(activity))
            return;
        activity.refreshMenu();
        // The second argument of translateX is 200 only when the other list was showing; showing
        // the same list again passes 0. For example, from mode 0 this call passes 200 and then
        // moves the mode to 1.
        if (MainActivity.getNavigationMode() == 0) {
            animationHelper.translateX(activity.whiteArrow, 200, titleDistance, 0);
        } else {
            animationHelper.translateX(activity.whiteArrow, 0, titleDistance, 0);
        }
        // The mode is set before reloadAdapter, which reads it to pick the list and the long-click
        // handling.
        MainActivity.setNavigationMode(1);

        if (reloadOnShow) {
            reloadAdapter();
        }
        // Reset after every call, so a skipped reload applies to one show only.
        reloadOnShow = true;
    }

    protected void showAllPlants() {
        mainActivity.refreshMenu();
        // The empty message belongs to the my-plants list, so it is hidden here before any reload;
        // reloadAdapter shows it only in mode 1.
        emptyListLayout.setVisibility(View.GONE);
        if (MainActivity.getNavigationMode() == 1) {
            animationHelper.translateX(mainActivity.whiteArrow, 200, 0, titleDistance);
        } else {
            animationHelper.translateX(mainActivity.whiteArrow, 0, 0, titleDistance);
        }
        MainActivity.setNavigationMode(0);
        if (reloadOnShow) {
            reloadAdapter();
        }
        reloadOnShow = true;
    }

    /**
     * Without an adapter, this does a full reload and actionMode is not applied. With one, only
     * the selection mode changes and the rows redraw from the data already loaded.
     */
    private void refreshAdapter(boolean actionMode) {
        if (plantAdapter == null) {
            reloadAdapter();
            return;
        }
        plantAdapter.setSelectionMode(actionMode);
        plantAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads data into the existing adapter and resets the drawer's adapter, or builds a new
     * adapter when none exists yet.
     */
    public void refreshList() {
        if (plantAdapter == null)
            reloadAdapter();
        else {
            plantAdapter.reload();
            mainActivity.resetDrawerAdapter();
            // As in reloadAdapter, the my-plants list shows or hides its empty message.
            if (MainActivity.getNavigationMode() == 1)
                showEmptyMessageIfNeeded();
        }

    }

    /**
     * Called by the adapter once every plant has arrived: the scroll bars come back (reloadAdapter
     * turns them off) and the list returns to its saved position.
     */
    public void onListLoaded() {
        setScrollBarsEnabled(true);
        restoreScrollPosition();
    }

    public void setListLoaded(boolean loaded) {
        listLoaded = loaded;
    }

    /**
     * Called when the plant info pane beside the list closes on a large screen: the list's menu
     * and drawer come back and its icons are read again, since the plant may have changed.
     */
    public void onSecondFragmentClosed() {
        MainActivity.setTabletMode(false);
        mainActivity.setMenuEnabled(true);
        mainActivity.refreshMenu();
        mainActivity.updateDrawerLockMode();
        refreshList();
    }

    /**
     * Opens the catalogue with no pending action; called by the task list's empty-list button
     * right after it showed this fragment.
     */
    public void init() {
        // The pending flags are cleared and the saved bundle is dropped, so a later
        // onActivityCreated takes the plain path of showCurrentList.
        sendPending = false;
        copyPending = false;
        deletePending = false;
        editPending = false;
        savedArguments = null;
        // Because mode 0 is set first, showAllPlants sees mode 0 and passes 0 to translateX. If
        // mainActivity is still null, onActivityCreated later shows the all-plants list through
        // showCurrentList, since the mode is 0 and no bundle is kept.
        MainActivity.setNavigationMode(0);
        if (mainActivity != null) {
            showAllPlants();
        }
    }

    public void setScrollBarsEnabled(boolean enabled) {
        // Fast scroll and the vertical bar switch together; reloadAdapter turns both off for each
        // new adapter.
        listView.setFastScrollEnabled(enabled);
        listView.setVerticalScrollBarEnabled(enabled);
        // setFastScrollAlwaysVisible is called only on SDK 19 and above; below that, only the
        // first two settings change.
        if (Build.VERSION.SDK_INT >= 19) {
            listView.setFastScrollAlwaysVisible(enabled);
        }
    }

    /**
     * Each value read through MainActivity.getInstance is written only when an instance exists;
     * the flags, mode, scroll position and search flag are always written. editPending is not
     * among the saved keys, so restoreListState leaves it as it is.
     */
    public void saveListState(Bundle outState) {
        if (MainActivity.getInstance() != null)
            outState.putBoolean("showDrawerMenu", MainActivity.getInstance().drawerIndicator);
        if (MainActivity.getInstance() != null)
            outState.putInt("searchTextVisibility", MainActivity.getInstance().searchEdit.getVisibility());
        if (MainActivity.getInstance() != null)
            outState.putInt("choiceButtonLayout", MainActivity.getInstance().choiceButtonLayout.getVisibility());
        outState.putBoolean("copyButtonTag", copyPending);
        outState.putBoolean("deleteButtonTag", deletePending);
        outState.putBoolean("sendButtonTag", sendPending);
        outState.putInt("CurrentList", MainActivity.getNavigationMode());
        outState.putBoolean("setMenuOff", MainActivity.isTabletMode());
        saveScrollPosition();
        outState.putInt("index", firstVisiblePosition);
        outState.putInt("top", topOffset);
        outState.putBoolean("isSearchActive", searchActive);
    }


    /**
     * A backButtonType of 0 hands the press to the activity. Any other value, set by
     * prepareSelectionMode, leaves the current mode instead: edit returns to the my-plants list
     * with a new adapter, a search is closed, and otherwise the adapter drops its selection mode.
     * All four pending flags are then cleared and the plain toolbar comes back.
     */
    protected void handleBack() {

        if (mainActivity.backButtonType == 0) {
            mainActivity.onBackPressed();
            mainActivity.toolbar.refreshDrawableState();
        } else {
            mainActivity.backButtonType = 0;
            mainActivity.setDrawerLock(0);

            if (editPending) {
                // Edit mode runs the list in mode 3. Going back sets mode 1 before the rebuild, so
                // reloadAdapter shows the my-plants list along with its empty-message check.
                MainActivity.setNavigationMode(1);
                reloadAdapter();
            } else if (searchActive) {
                closeSearch();
            } else {
                refreshAdapter(false);
            }
            deletePending = false;
            sendPending = false;
            copyPending = false;
            editPending = false;
            mainActivity.setToolbarTitle(0, "Растения:", null);
            mainActivity.setMenuEnabled(true);
            mainActivity.refreshMenu();
            mainActivity.setBackArrowVisible(false);
        }
    }


    /**
     * The search box and back button fade in over 200 ms. The selection-style toolbar is set up as
     * the animation starts, but searchActive turns true and the box takes focus only at its end,
     * so text typed before then does not reload the list.
     */
    protected void openSearch() {
        if (mainActivity.isDrawerLocked()) {
            mainActivity.setDrawerLock(2);
        } else {
            mainActivity.setDrawerLock(1);
        }
        AnimatorSet animatorSet = animationHelper.createFadeScaleSet(null, AnimationHelper.fadeInValues,
                new View[]{mainActivity.searchEdit, mainActivity.backButton});

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                prepareSelectionMode();
                mainActivity.setToolbarTitle(10, null, null);
                mainActivity.titleBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainActivity.setTabletMode(true);
                mainActivity.drawerIndicator = false;
                searchActive = true;

                mainActivity.searchEdit.requestFocus();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.setDuration(200).start();
    }

    /**
     * The order matters. The box is first cleared while searchActive is still true, so the watcher
     * does the reload and reloadOnShow stops a second one. The second setText runs after
     * searchActive is false and so never reloads.
     */
    protected void closeSearch() {
        MainActivity activity = mainActivity;
        if (ActivityHelper.isUnavailable(activity))
            return;
        activity.titleBar.setVisibility(View.VISIBLE);
        activity.setMenuEnabled(true);
        activity.refreshMenu();

        if (!activity.searchEdit.getText().toString().equalsIgnoreCase("")) {
            activity.searchEdit.setText("");
            reloadOnShow = false;
        }

        if (activity.isDrawerLocked()) {
            activity.setDrawerLock(2);
        } else {
            activity.setDrawerLock(0);
        }
        searchActive = false;
        activity.searchEdit.setText("");
        // The tablet mode set at the end of openSearch's animation is turned off before the list
        // is shown again.
        MainActivity.setTabletMode(false);
        if (MainActivity.getNavigationMode() == 0) {
            showAllPlants();
        } else {
            showMyPlants();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The options menu callbacks for this fragment depend on this call.
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        // The position array holds the first visible item and its top offset, the same pair
        // openPlant stores for the info pane.
        if (arguments != null) {
            int[] position = arguments.getIntArray("position");
            if (position != null) {
                firstVisiblePosition = position[0];
                topOffset = position[1];
            }
        }
        // The root view is inflated once and kept by the retained instance. On later calls it is
        // first removed from its old parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.plants_list_layout, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The list menu appears only when no second pane is shown and the menu is enabled; mode 0
        // takes the all-plants menu and every other mode the my-plants one.
        if (!mainActivity.isSecondFragmentShown() && mainActivity.isMenuEnabled()) {
            if (MainActivity.getNavigationMode() == 0) {
                inflater.inflate(R.menu.all_plants_menu, menu);
            } else {
                inflater.inflate(R.menu.my_plants_menu, menu);
            }
        }
        // The done item is added for copy, send and delete but not for edit, and the help item is
        // hidden while it shows.
        if (copyPending|| sendPending || deletePending) {
            inflater.inflate(R.menu.done_button_menu, menu);
            menu.findItem(R.id.action_help).setVisible(false);
        }
    }

    /**
     * Disables the list menu and sets backButtonType to 1, so the next back press takes the
     * non-zero branch of handleBack.
     */
    private void prepareSelectionMode() {
        mainActivity.backButton.getVisibility();
        mainActivity.setMenuEnabled(false);
        mainActivity.refreshMenu();
        mainActivity.backButtonType = 1;
        mainActivity.setBackArrowVisible(true);
        mainActivity.backButton.getVisibility();
    }

    /**
     * Builds a fresh PlantListAdapter for the current navigation mode and search box text and puts
     * it on the list, so each call reflects the mode and query at that moment. The scroll bars
     * stay off from here until onListLoaded turns them back on.
     */
    private void reloadAdapter() {
        if (plantAdapter != null) {
            plantAdapter.cancelLoad();
        }
        plantAdapter = new PlantListAdapter(
                ServiceLocator.getInstance().getContext(),
                this, MainActivity.getNavigationMode(), mainActivity.searchEdit.getText().toString(),
                searchText);

        listView.setAdapter(plantAdapter);
        mainActivity.resetDrawerAdapter();
        setScrollBarsEnabled(false);
        // The list animates in only while the choice button layout is visible.
        if (mainActivity.choiceButtonLayout.getVisibility() == View.VISIBLE) {

            Animation anim = AnimationUtils.loadAnimation(mainActivity, R.anim.anim);
            listView.startAnimation(anim);
        }

        // The item click listener is set again on every reload, and openPlant reads the mode at
        // click time to decide between viewing and editing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openPlant(position);
            }
        });
        if (scrollPosition != 0) {
            listView.setSelection(scrollPosition);
        }
        // Only the my-plants list checks the empty message and offers the long-press dialog; other
        // modes remove the long-click listener.
        if (MainActivity.getNavigationMode() == 1) {
            showEmptyMessageIfNeeded();
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // The mode is checked again at press time, because the dialog's edit button
                    // sets mode 3 without a reload while this listener stays set.
                    if (MainActivity.getNavigationMode() == 1)
                        showPlantOptions(position);
                    return true;
                }
            });

        } else {
            listView.setOnItemLongClickListener(null);
        }
        // Unlocks the orientation again after PlantActionTask.onPreExecute fixed it.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item runs its action, and the result of the super call is returned in every
        // case.
        switch (item.getItemId()) {
            case R.id.action_copy: {
                copyPlant();
                break;
            }
            case R.id.action_send: {
                sendPlant();
                break;
            }
            case R.id.action_done: {
                // A new task is created for each press, since an AsyncTask can run only once.
                PlantActionTask task = new PlantActionTask();
                task.execute();
                break;
            }
            case R.id.action_search: {
                openSearch();
                break;
            }
            case R.id.action_new: {
                addNewPlant();
                break;
            }
            case R.id.action_help: {
                mainActivity.showInfoDialog(0);
                break;
            }
            case R.id.action_edit: {
                editPlant();
                break;
            }

            case R.id.action_delete: {
                deletePlant();
                break;
            }

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the pending copy, delete or send on a background thread behind a progress dialog, with
     * the screen orientation fixed until it finishes.
     */
    class PlantActionTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {


            // Each flag is tested on its own, so every set flag runs its matching adapter action
            // in turn.
            if (copyPending) {
                plantAdapter.copySelected();
            }
            if (deletePending) {
                plantAdapter.changeSelectedLock();
            }
            if (sendPending) {
                plantAdapter.exportSelected();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Back on the main thread, the list leaves selection mode and a fresh adapter is built
            // for the current mode.
            exitSelectionMode();
            mainActivity.setBackArrowVisible(false);
            refreshAdapter(false);
            reloadAdapter();
            // Any exception from dismissing the dialog is caught and ignored, so the steps below
            // still run.
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ex) {
            }

            // sendPending is still true here, because the flags are cleared only after this check;
            // editPending is not touched by the task.
            if (sendPending) {
                plantAdapter.shareFile(mainActivity);
            }

            sendPending = false;
            copyPending = false;
            deletePending = false;

            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When several flags are set, the later setMessage wins: send's text replaces
            // delete's, which replaces copy's.
            progressDialog = new ProgressDialog(mainActivity);
            if (copyPending) {
                progressDialog.setMessage("Копируются растения");
            }

            if (deletePending) {
                progressDialog.setMessage("Удаляются растения");
            }
            if (sendPending) {
                progressDialog.setMessage("Формируется файл");
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The orientation is pinned to the current one, portrait or landscape, while the
            // dialog shows; onPostExecute and reloadAdapter set it back to sensor.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

    }

    /**
     * Restores the plain list toolbar and drawer, hides the search box, and fades the choice
     * buttons and title bar back in over 200 ms. It does not clear the pending flags.
     */
    public void exitSelectionMode() {
        MainActivity.setTabletMode(false);
        mainActivity.setToolbarTitle(0, "Растения:", null);
        mainActivity.setMenuEnabled(true);
        mainActivity.refreshMenu();
        mainActivity.drawerIndicator = true;
        mainActivity.updateDrawerLockMode();
        animationHelper.hideAll(mainActivity.searchEdit);

        animationHelper.createFadeScaleSet(null, AnimationHelper.fadeInValues,
                new View[]{mainActivity.choiceButtonLayout, mainActivity.titleBar})
                .setDuration(200).start();
    }

    /**
     * With no adapter or no loaded plants, a toast is shown and the list leaves selection mode.
     * Otherwise copy mode begins on the rows already loaded, without a reload.
     */
    private void copyPlant() {
        if (plantAdapter == null || plantAdapter.plants == null || plantAdapter.plants.size() == 0) {
            ViewUtils.showToast("Список растений пуст");
            exitSelectionMode();
            return;
        }
        // The drawer is locked only if it is not locked already, so an existing lock is left as it
        // is.
        if (!mainActivity.isDrawerLocked()) {
            mainActivity.setDrawerLock(1);
        }
        copyPending = true;
        MainActivity.setTabletMode(true);
        prepareSelectionMode();
        mainActivity.setToolbarTitle(9, "Копировать растение", null);
        refreshAdapter(true);
    }

    /**
     * Unlike copy, delete and send, edit switches to mode 3 and rebuilds the adapter, so an item
     * click opens the plant's create form instead of entering selection.
     */
    private void editPlant() {
        if (plantAdapter == null || plantAdapter.plants == null || plantAdapter.plants.size() == 0) {
            ViewUtils.showToast("Список растений пуст");
            exitSelectionMode();
            return;
        }
        if (!mainActivity.isDrawerLocked()) {
            mainActivity.setDrawerLock(1);
        }
        editPending = true;
        MainActivity.setTabletMode(true);
        MainActivity.setNavigationMode(3);
        // reloadAdapter runs after the mode change, so the new adapter is built for mode 3.
        reloadAdapter();
        prepareSelectionMode();
        mainActivity.setToolbarTitle(9, "Редактировать растение", null);
    }

    private void deletePlant() {
        if (plantAdapter == null || plantAdapter.plants == null || plantAdapter.plants.size() == 0) {
            ViewUtils.showToast("Список растений пуст");
            exitSelectionMode();
            return;
        }
        if (!mainActivity.isDrawerLocked()) {
            mainActivity.setDrawerLock(1);
        }
        deletePending = true;
        MainActivity.setTabletMode(true);
        prepareSelectionMode();
        mainActivity.setToolbarTitle(9, "Удалить растение", null);
        refreshAdapter(true);
    }

    /**
     * Uses the same empty-list guard and setup as copy; PlantActionTask later exports the
     * selection and shares the file.
     */
    private void sendPlant() {
        if (plantAdapter == null || plantAdapter.plants == null || plantAdapter.plants.size() == 0) {
            ViewUtils.showToast("Список растений пуст");
            exitSelectionMode();
            return;
        }
        if (!mainActivity.isDrawerLocked()) {
            mainActivity.setDrawerLock(1);
        }
        sendPending = true;
        MainActivity.setTabletMode(true);
        prepareSelectionMode();
        mainActivity.setToolbarTitle(9, "Отправить растение", null);
        refreshAdapter(true);
    }

    private void addNewPlant() {
        MainActivity.setTabletMode(true);
        Bundle arguments = new Bundle();
        // Passes -1 under plant_new_or_edit, where openPlant's edit path stores a real plant id
        // under the same key.
        arguments.putInt("plant_new_or_edit", -1);
        PlantCreateFragment fragment = new PlantCreateFragment();
        fragment.setArguments(arguments);

        // A locked drawer shows the form in the second pane; otherwise the form replaces the main
        // fragment.
        if (MainActivity.getInstance().isDrawerLocked()) {
            MainActivity.getInstance().showSecondFragment(fragment, false, BackupConstants.FragmentMode.ADD_FRAGMENT);
        } else {
            MainActivity.getInstance().showFragment(fragment, false);
        }

        mainActivity.setBackArrowVisible(true);
        mainActivity.setToolbarTitle(9, "Создать растение", null);
    }

    /*
     * Stores the host activity and the state to restore
     * once the activity has been created.
     */
    public void attachHost(MainActivity activity, Bundle savedState) {
        mainActivity = activity;
        savedArguments = savedState;
        // A false reloadOnShow here means the first showMyPlants or showAllPlants after attaching
        // does not reload the adapter.
        reloadOnShow = false;
    }

    /**
     * Reads back the keys written by saveListState. The toolbar title follows the first set flag,
     * in the order copy, delete, send.
     */
    protected void restoreListState(Bundle savedInstanceState) {
        mainActivity.drawerIndicator = savedInstanceState.getBoolean("showDrawerMenu");
        mainActivity.generalBar.setVisibility(View.VISIBLE);
        mainActivity.searchEdit.setVisibility(savedInstanceState.getInt("searchTextVisibility"));
        mainActivity.choiceButtonLayout.setVisibility(savedInstanceState.getInt("choiceButtonLayout"));
        copyPending = savedInstanceState.getBoolean("copyButtonTag");
        deletePending = savedInstanceState.getBoolean("deleteButtonTag");
        sendPending = savedInstanceState.getBoolean("sendButtonTag");
        if (copyPending) {
            prepareSelectionMode();
            mainActivity.setToolbarTitle(9, "Копировать растение", null);
        } else if (deletePending) {
            prepareSelectionMode();
            mainActivity.setToolbarTitle(9, "Удалить растение", null);
        } else if (sendPending) {
            prepareSelectionMode();
            mainActivity.setToolbarTitle(9, "Отправить растение", null);
        }
        // The mode and tablet mode go straight into MainActivity's static state, so the next show
        // call picks the saved list.
        MainActivity.setNavigationMode(savedInstanceState.getInt("CurrentList"));
        MainActivity.setTabletMode(savedInstanceState.getBoolean("setMenuOff"));

        topOffset = savedInstanceState.getInt("top");
        firstVisiblePosition = savedInstanceState.getInt("index");
        // reloadOnShow is set false so that the list shown next does not reload the adapter.
        reloadOnShow = false;
        restoreScrollPosition();
        // searchActive is restored last, after the earlier steps that touch the box.
        searchActive = savedInstanceState.getBoolean("isSearchActive");
    }

    /**
     * The work is posted to a new Handler, so it runs after the click callback returns. In mode 3
     * the plant's create form opens for editing; in any other mode the info pane opens with the
     * plant id and the current scroll position.
     */
    private void openPlant(final int position) {
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set before the new fragment shows, so the next list show does not reload.
                reloadOnShow = false;
                Bundle arguments = new Bundle();
                if (MainActivity.getNavigationMode() == 3) {
                    // An empty list opens nothing.
                    if (plantAdapter.plants.size() == 0) {
                        return;
                    }
                    arguments.putInt("plant_new_or_edit", plantAdapter.plants.get(position).getPlantId());
                    PlantCreateFragment fragment = new PlantCreateFragment();
                    fragment.setArguments(arguments);
                    if (MainActivity.getInstance().isDrawerLocked()) {
                        MainActivity.getInstance().showSecondFragment(fragment, false, BackupConstants.FragmentMode.ADD_FRAGMENT);
                    } else {
                        MainActivity.getInstance().showFragment(fragment, false);
                    }
                } else {
                    if (plantAdapter.plants.size() == 0) {
                        return;
                    }
                    selectedPlantId = plantAdapter.plants.get(position).getPlantId();
                    arguments.putInt("plant_id", selectedPlantId);
                    saveScrollPosition();
                    arguments.putIntArray("position", new int[]{firstVisiblePosition, topOffset});
                    // Clearing the box during a search reloads the list through the watcher.
                    if (searchActive) {
                        mainActivity.searchEdit.setText("");
                    }
                    PlantInfoFragment fragment = new PlantInfoFragment();
                    fragment.setArguments(arguments);
                    if (MainActivity.getInstance().isDrawerLocked()) {
                        MainActivity.getInstance().showSecondFragment(fragment, false, BackupConstants.FragmentMode.ADD_FRAGMENT);
                    } else {
                        MainActivity.getInstance().showFragment(fragment, false);
                    }
                    MainActivity.getInstance().setBackArrowVisible(true);
                }
            }
        });

    }

    /**
     * Long-press dialog for the my-plants list. When the plant's copy link equals "0" it offers
     * copy or a new plant; otherwise it offers copy, delete or edit. Copy and delete act through
     * the file manager and then rebuild the adapter, so the list shows the change.
     */
    private void showPlantOptions(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        builder.setTitle(getResources().getString(R.string.plant_crete_title));
        if (plantAdapter.plants.get(position).getPlantCopyLink().equalsIgnoreCase("0")) {
            builder.setMessage(getResources().getString(R.string.plant_create_message));
            builder.setPositiveButton(getResources().getString(R.string.copy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ServiceLocator.get(AppServices.class).getFileManager().duplicatePlant(plantAdapter.plants.get(position).getPlantId());
                    reloadAdapter();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.new_plant), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addNewPlant();
                }
            });
        } else {
            builder.setMessage(getResources().getString(R.string.plant_crete_message));
            builder.setPositiveButton(getResources().getString(R.string.copy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ServiceLocator.get(AppServices.class).getFileManager().duplicatePlant(plantAdapter.plants.get(position).getPlantId());
                    reloadAdapter();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ServiceLocator.get(AppServices.class).getFileManager().deletePlant(plantAdapter.plants.get(position).getPlantId());
                    reloadAdapter();
                }
            });
            builder.setNeutralButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Mode 3 is set first so that openPlant takes its edit path and opens the
                    // create form for this plant.
                    MainActivity.setNavigationMode(3);
                    openPlant(position);
                }
            });
        }
        builder.show();
    }

    /**
     * Called only in mode 1, from reloadAdapter and refreshList.
     */
    private void showEmptyMessageIfNeeded() {
        try {
            // The empty message shows only when both counts are zero, and hides otherwise. An
            // exception leaves its visibility unchanged.
            if (ServiceLocator.get(AppServices.class).getFileManager().countMyPlants(1) == 0 && ServiceLocator.get(AppServices.class).getFileManager().countMyPlants(2) == 0) {
                emptyListLayout.setVisibility(View.VISIBLE);
            } else {
                emptyListLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
