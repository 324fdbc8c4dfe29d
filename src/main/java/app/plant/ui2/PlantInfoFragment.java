/*
 * Shows one plant's detail screen: a header with the plant photo and a row of action buttons sits
 * above three lists (short info, expandable detailed info and quarantine), and showOnlyView keeps
 * one of them visible. The add button drives a small state machine in buttonState, which is read
 * from the plant's stored status. From 0 (not added), adding expands the alarm, photo, edit and
 * quarantine buttons with staggered animations, runs PlantStatsTask in the background and later
 * offers the alarm-type dialog. From 1 or 2 (added), pressing it again either resets a catalogue
 * plant or asks to delete a user's own plant. Button taps write to the plant DAO and the alarm
 * repository, then refresh the activity's second pane when its drawer is locked. The order of
 * setup matters: onCreateView reads plantId, and onActivityCreated loads the plant and builds the
 * header that assigns every button field, before it restores the visible list.
 */
package app.plant.ui2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.PlantDateUtils;
import app.alarm.PlantData;
import app.dialog.AlarmChoiceDialog;
import app.dialog.ImageViewDialog;
import app.config.BackupConstants.FragmentMode;
import app.plant.ui.PlantExpandableAdapter;
import app.plant.ui.PlantInfoShortAdapter;
import app.plant.ui.QuarantineAdapter;
import app.util.ViewUtils;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;
import com.lorsalin.Dewdrop.utils.AnimatedExpandableListView;
import com.nirhart.parallaxscroll.views.ParallaxListView;

/**
 * Serves as the click listener for every header button and for the activity's back button,
 * dispatching on view id in onClick.
 */
public class PlantInfoFragment extends SettingsHolder implements View.OnClickListener {

	/**
	 * Set in onActivityCreated, before the header exists, so every click handler can rely on it.
	 */
	private MainActivity activity;
    /**
     * Loaded once in onActivityCreated and handed to QuarantineAdapter; afterwards only its
     * quarantine value is refreshed, by reloadPlant.
     */
    private PlantData plant;
    /**
     * The default 1 is replaced in onCreateView by the "plant_id" argument before anything reads
     * it.
     */
    private int plantId = 1;

    /**
     * Header buttons, all assigned in createHeaderView; the five alarm, quarantine, photo and edit
     * buttons are shown only while buttonState is 1 or 2.
     */
    private Button addPlantButton;
    private Button infoButton;
	private Button oneAlarmButton;
	private Button generalAlarmButton;
	private Button quarantineButton;
	private Button photoButton;
	private Button editButton;
	private ImageView plantImage;
	
    /**
     * Each dialog method builds a fresh builder into this field before showing it.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * The three lists share one header view, and showOnlyView hides two of them whenever it shows
     * the third.
     */
    private ParallaxListView shortInfoList;
	private ParallaxListView quarantineList;
	private QuarantineAdapter quarantineAdapter;
    private AnimatedExpandableListView infoList;
    /**
     * Parsed from the plant's stored status: 0 means not added, 1 means added, and 2 means added
     * with the general alarm on (createHeaderView selects the general button for 2).
     * animateButtonsIn sets it to 1 and animateButtonsOut sets it to 0.
     */
    private int buttonState;

    /**
     * True while the expandable infoList is visible, false while shortInfoList or the quarantine
     * list is; it is saved and restored under "details".
     */
    private boolean detailsShown = true;
	/**
	 * The expanded add button is turned by this many degrees and scaled to reducedScale; the
	 * collapsed one is at 0 degrees and fullScale.
	 */
	private float rotationAngle = 45f;
	private final float fullScale = 1f;
	private final float reducedScale = 0.7f;

    /**
     * Optional "position" int array from the arguments, stored only to be returned by
     * getPositions; it is null when the argument is absent.
     */
    private int[] positions;

    /**
     * Runs the database writes for a newly added plant off the UI thread; it reads the plant and
     * activity fields, so it can only start after onActivityCreated.
     */
    private class PlantStatsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Marks the plant as added (status 1) before its dates are recomputed.
            getPlantDao().updateMyPlantsStatus(plant.getPlantId(), 1);
            PlantDateUtils dateUtils = new PlantDateUtils();
            final long today = dateUtils.getTodayDayCount();
            // The returned array must hold at least five entries; those five are stored together
            // with today's day count.
            long[] lastTasks = dateUtils.getIntervalDays(plant.getPlantId(), activity);
            getPlantDao().updateDates(plant.getPlantId(), lastTasks[0], lastTasks[1],
                    lastTasks[2], lastTasks[3], lastTasks[4], today);
            return null;
        }

    }
	
    /**
     * With buttonState 0 the alarm-type dialog is posted 2000 ms out. That matches the 2000 ms
     * button lock, and the expand animation ends at 1750 ms (last set starts at 1250 plus 500), so
     * the dialog appears after it has finished. With 1 or 2 a catalogue plant's calc state is reset
     * to 0 instead.
     */
    private void handleAddPlant() {
        // buttonState is read here before updateAddButton runs, and nothing in this switch changes
        // it, so both methods act on the value from before the tap.
        switch (buttonState) {
            case 0:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            showAlarmTypeDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
                // Locks the header buttons for 2000 ms, so a second tap can't start another add
                // while the expand runs.
                disableButtonsTemporarily();
                // The status and date writes run in the background while the buttons animate.
                new PlantStatsTask().execute();
                break;
            case 1:
            case 2:
                // A user's own plant keeps its state until its delete is confirmed.
                if (plant.getPlantCopyLink().equalsIgnoreCase("0"))
                    getPlantDao().updateMyPlantsStatus(plant.getPlantId(), 0);
                break;
        }

		// Applies the visible side of the tap: it expands for 0, and otherwise resets the plant or
		// asks to delete it.
		updateAddButton();
    }

    /**
     * Called only after handleAddPlant's switch, with buttonState still at its old value. For 0 it
     * expands the buttons and gives the add button its delete look. For a catalogue plant (copy
     * link "0") it clears quarantine and alarms and collapses at once. For a user's own plant it
     * only opens the delete dialog, which does the same clearing once the user confirms.
     */
    private void updateAddButton() {
        if (buttonState == 0) {
            animateButtonsIn();
			// setBackground exists from API 16; older devices get the same drawable through
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				addPlantButton.setBackground(getResources().getDrawable(R.drawable.selector_delete_plant));
			} else {
				addPlantButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_delete_plant));
			}
        } else if (plant.getPlantCopyLink().equalsIgnoreCase("0")) {
            // Writes "100" (out of quarantine) to both the alarm store and the plant DAO, then
            // removes the plant's alarms, just as the quarantine toggle's off path does.
            getAlarmRepository().updateCarantine(plant.getLatName(), plant.getPlantCopyLink(), "100");
            getPlantDao().updateQuarantine(plant.getPlantId(), "100");
            getAlarmRepository().removeAlarms(plant.getLatName(), plant.getPlantCopyLink());
			generalAlarmButton.setSelected(false);
			quarantineButton.setSelected(false);
            disableButtonsTemporarily();
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				addPlantButton.setBackground(getResources().getDrawable(R.drawable.selector_add_plant));
			} else {
				addPlantButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_add_plant));
			}

            // Leaves the quarantine list, whose button was just deselected, for the expandable
            // list, then reloads the stored quarantine value into the plant and its adapter.
            showShortInfo();
            reloadPlant();
            // Sets buttonState to 0; because the copy link is "0" on this path, animateButtonsOut
            // only refreshes and never deletes the plant.
            animateButtonsOut();
        } else {
            showDeleteDialog();
        }
    }
	
    /**
     * Offers three ways to finish adding a plant: a custom alarm, the general alarm, or none. Both
     * alarm choices hand this fragment to AlarmChoiceDialog together with the plant's id and
     * current quarantine value.
     */
    private void showAlarmTypeDialog() {
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        dialogBuilder.setTitle(getResources().getString(R.string.alarm_type));
        dialogBuilder.setMessage(getResources().getString(R.string.choice_alarm));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.custom),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface arg0, final int arg1) {
                        new AlarmChoiceDialog(activity, PlantInfoFragment.this,
                                plant.getPlantId(), plant.getQuarantine()).addCustomAlarm();
                    }
                });
        dialogBuilder.setNeutralButton(getResources().getString(R.string.general),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface arg0, final int arg1) {
                        new AlarmChoiceDialog(activity, PlantInfoFragment.this,
                                plant.getPlantId(), plant.getQuarantine()).addGeneralAlarm();
                    }
                });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.pozge),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface arg0, final int arg1) {
                        // Declining an alarm keeps the plant added and only shows a toast.
                        ViewUtils.showToast("Растение добавлено");
                    }
                });

        dialogBuilder.show();
    }

    /**
     * Asks before deleting a user's own plant; cancel dismisses the dialog and changes nothing,
     * buttonState included.
     */
    private void showDeleteDialog() {
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        dialogBuilder.setTitle(getResources().getString(R.string.title_del_plant));
        dialogBuilder.setMessage(getResources().getString(R.string.message_del_plant));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface arg0, final int arg1) {
                        // Does the same clearing as for a catalogue plant: quarantine "100" in
                        // both stores, alarms removed, and the general and quarantine buttons
                        // deselected.
                        getAlarmRepository().updateCarantine(plant.getLatName(), plant.getPlantCopyLink(),
                                "100");
                        getPlantDao().updateQuarantine(plant.getPlantId(), "100");
                        getAlarmRepository().removeAlarms(plant.getLatName(), plant.getPlantCopyLink());
						generalAlarmButton.setSelected(false);
						quarantineButton.setSelected(false);
                        getPlantDao().updateQuarantine(plant.getPlantId(), "100");
                        disableButtonsTemporarily();

						// After 500 ms the add button is shown pressed and animateButtonsOut runs;
						// the copy link is never "0" on this path, so that call schedules the
						// plant's deletion and a back navigation.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// start buttons animation
								addPlantButton.setPressed(true);
								animateButtonsOut();
							}}, 500);
                    }
                });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface arg0, final int arg1) {
                    }
                });

        dialogBuilder.show();
    }
	
	/**
	 * Sets buttonState to 1 at once and then expands the header. Over 500 ms the add button turns
	 * to rotationAngle and shrinks to reducedScale. Meanwhile the general, one-alarm, photo, edit
	 * and quarantine buttons pop in one by one, each starting 250 ms after the one before and
	 * overshooting to 1.3 before settling at 1. Each set's end listener makes the next button
	 * visible, so a button appears 250 ms into its own fade: general starts at 250 ms and shows
	 * when the add set ends at 500 ms. The last set ends at 1750 ms.
	 */
	private void animateButtonsIn() {
		buttonState = 1;
		
		AnimatorSet add_animatorSet = new AnimatorSet();
		add_animatorSet.playTogether(
		    ObjectAnimator.ofFloat(addPlantButton, "rotation", 0, rotationAngle),
			ObjectAnimator.ofFloat(addPlantButton, "scaleX", 1f, reducedScale),
			ObjectAnimator.ofFloat(addPlantButton, "scaleY", 1f, reducedScale)
			);
		add_animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				generalAlarmButton.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		add_animatorSet.setDuration(500).start();
		
		AnimatorSet general_animatorSet = new AnimatorSet();
		general_animatorSet.playTogether(
			ObjectAnimator.ofFloat(generalAlarmButton, "alpha",  0f, 1f),
			ObjectAnimator.ofFloat(generalAlarmButton, "scaleX", 0f, 1.3f, 1f),
			ObjectAnimator.ofFloat(generalAlarmButton, "scaleY", 0f, 1.3f, 1f)
		    );
		general_animatorSet.setStartDelay(250);
		general_animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				oneAlarmButton.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		general_animatorSet.setDuration(500).start();
		
		AnimatorSet one_animatorSet = new AnimatorSet();
		one_animatorSet.playTogether(
			    ObjectAnimator.ofFloat(oneAlarmButton, "alpha",  0f, 1f),
				ObjectAnimator.ofFloat(oneAlarmButton, "scaleX", 0f, 1.3f, 1f),
				ObjectAnimator.ofFloat(oneAlarmButton, "scaleY", 0f, 1.3f, 1f)
			);
		one_animatorSet.setStartDelay(500);
		one_animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
                //do nothing
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
                //do nothing
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				photoButton.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
                //do nothing
			}
		});
		one_animatorSet.setDuration(500).start();
		
		AnimatorSet photo_animatorSet = new AnimatorSet();
		photo_animatorSet.playTogether(
				    ObjectAnimator.ofFloat(photoButton, "alpha",  0f, 1f),
					ObjectAnimator.ofFloat(photoButton, "scaleX", 0f, 1.3f, 1f),
					ObjectAnimator.ofFloat(photoButton, "scaleY", 0f, 1.3f, 1f)
				);
		photo_animatorSet.setStartDelay(750);
		photo_animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
                //do nothing
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
                //do nothing
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				editButton.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
                //do nothing
			}
		});
		photo_animatorSet.setDuration(500).start();
		
		AnimatorSet edit_animatorSet = new AnimatorSet();
		edit_animatorSet.playTogether(
				    ObjectAnimator.ofFloat(editButton, "alpha",  0f, 1f),
					ObjectAnimator.ofFloat(editButton, "scaleX", 0f, 1.3f, 1f),
					ObjectAnimator.ofFloat(editButton, "scaleY", 0f, 1.3f, 1f)
				);
		edit_animatorSet.setStartDelay(1000);
		edit_animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
                //do nothing
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
                //do nothing
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				quarantineButton.setVisibility(View.VISIBLE);
                // When the edit set ends at 1500 ms, the second pane is refreshed if the drawer is
                // locked.
                if (activity.isDrawerLocked()) {
                    activity.refreshFragment();
                }
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
                //do nothing
			}
		});
		edit_animatorSet.setDuration(500).start();
		
		AnimatorSet quarantine_animatorSet = new AnimatorSet();
		quarantine_animatorSet.playTogether(
				    ObjectAnimator.ofFloat(quarantineButton, "alpha",  0f, 1f),
					ObjectAnimator.ofFloat(quarantineButton, "scaleX", 0f, 1.3f, 1f),
					ObjectAnimator.ofFloat(quarantineButton, "scaleY", 0f, 1.3f, 1f)
				);
		quarantine_animatorSet.setStartDelay(1250);
		// This is the last set, so it has no listener; quarantineButton was already made visible
		// by the edit set's end.
		quarantine_animatorSet.setDuration(500).start();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateButtonsOut() {
		AnimatorSet add_animatorSet = new AnimatorSet();
		add_animatorSet.playTogether(
			    ObjectAnimator.ofFloat(addPlantButton, "rotation", rotationAngle, 0),
				ObjectAnimator.ofFloat(addPlantButton, "scaleX", reducedScale, fullScale),
				ObjectAnimator.ofFloat(addPlantButton, "scaleY", reducedScale, fullScale)
			);
		add_animatorSet.setDuration(500).start();
		// Set at once, not when the animation ends.
		buttonState = 0;
		
		oneAlarmButton.setVisibility(View.INVISIBLE);
		generalAlarmButton.setVisibility(View.INVISIBLE);
		quarantineButton.setVisibility(View.INVISIBLE);
		photoButton.setVisibility(View.INVISIBLE);
		editButton.setVisibility(View.INVISIBLE);

		AlphaAnimation rightToLeft = new AlphaAnimation(1.0f, 0.0f);
		rightToLeft.setDuration(500);
		rightToLeft.setStartOffset(250);
		quarantineButton.startAnimation(rightToLeft);
		
		AlphaAnimation rightToLeftEdit = new AlphaAnimation(1.0f, 0.0f);
		rightToLeftEdit.setDuration(500);
		rightToLeftEdit.setStartOffset(500);
		editButton.startAnimation(rightToLeftEdit);
		
		AlphaAnimation rightToLeftPhoto = new AlphaAnimation(1.0f, 0.0f);
		rightToLeftPhoto.setDuration(500);
		rightToLeftPhoto.setStartOffset(750);
		photoButton.startAnimation(rightToLeftPhoto);
		
		AlphaAnimation one_rightToLeft = new AlphaAnimation(1.0f, 0.0f);
		one_rightToLeft.setDuration(500);
		one_rightToLeft.setStartOffset(1000);
		oneAlarmButton.startAnimation(one_rightToLeft);
		
		AlphaAnimation general_leftToRight = new AlphaAnimation(1.0f, 0.0f);
		general_leftToRight.setDuration(500);
		general_leftToRight.setStartOffset(1250);
		generalAlarmButton.startAnimation(general_leftToRight);

        // Reloads the header photo from the photo name, with an empty image path.
        PlantDateUtils.loadWhenLaidOut(plant.getPhotoName(), "", plantImage, false);

		// A copy link other than "0" marks a user's own plant. Every header button loses its
		// listener, so no tap can act during the 1500 ms before the plant is deleted and the
		// screen is left.
		if (!plant.getPlantCopyLink().equalsIgnoreCase("0")) {
			oneAlarmButton.setOnClickListener(null);
			generalAlarmButton.setOnClickListener(null);
			quarantineButton.setOnClickListener(null);
			photoButton.setOnClickListener(null);
			editButton.setOnClickListener(null);
            addPlantButton.setOnClickListener(null);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 1500 ms later: deletes the plant row, refreshes the second pane if the
					// drawer is locked, then navigates back.
					getPlantDao().deletePlant(plant.getPlantId());
                    if (activity.isDrawerLocked()) {
                        activity.refreshFragment();
                    }
					activity.onBackPressed();
				}}, 1500);
		} else if (activity.isDrawerLocked()) {
            activity.refreshFragment();
		}
	}
	
	/**
	 * Disables the seven header buttons and enables all of them again 2000 ms later; the
	 * activity's back button is not among them.
	 */
	private void disableButtonsTemporarily() {
		addPlantButton.setEnabled(false);
        generalAlarmButton.setEnabled(false);
        quarantineButton.setEnabled(false);
        oneAlarmButton.setEnabled(false);
        photoButton.setEnabled(false);
        infoButton.setEnabled(false);
        editButton.setEnabled(false);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				addPlantButton.setEnabled(true);
                generalAlarmButton.setEnabled(true);
                quarantineButton.setEnabled(true);
                oneAlarmButton.setEnabled(true);
                photoButton.setEnabled(true);
                infoButton.setEnabled(true);
                editButton.setEnabled(true);
			}
		}, 2000);
	}
	
    /**
     * Shows the quarantine list and selects its button; the info button takes its detail look and
     * detailsShown becomes false.
     */
    private void showQuarantineView() {
		detailsShown = false;
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			infoButton.setBackground(getResources().getDrawable(R.drawable.selector_in_detail));
		} else {
			infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_in_detail));
		}
		quarantineButton.setSelected(true);
		showOnlyView(quarantineList, shortInfoList, infoList);
	}
	
	/**
	 * Shows the expandable infoList and hides the other two, setting detailsShown to true and
	 * giving the info button its in-short look.
	 */
	private void showShortInfo() {
		detailsShown = true;
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			infoButton.setBackground(getResources().getDrawable(R.drawable.selector_in_short));
		} else {
			infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_in_short));
		}
		showOnlyView(infoList, shortInfoList, quarantineList);
	}
	
	/*
	 * Create header shared by the plant info lists
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private View createHeaderView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated without a parent; onActivityCreated attaches it to the three lists.
		View headerView = inflater.inflate(R.layout.plant_info_header, null, false);
		plantImage = headerView.findViewById(R.id.flower);
		
		PlantDateUtils.loadWhenLaidOut(plant.getPhotoName(), plant.getImagePath(), plantImage, false);
        plantImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ImageViewDialog(activity, plant.getPhotoName(), plant.getImagePath(),
                        plant.getPhotoLink()).show();
            }

        });

		addPlantButton = headerView.findViewById(R.id.add_plant_button);
		infoButton = headerView.findViewById(R.id.info_button);
		
		oneAlarmButton = headerView.findViewById(R.id.one_alarm_button);
		generalAlarmButton = headerView.findViewById(R.id.general_alarm_button);
		quarantineButton = headerView.findViewById(R.id.carantine);
		photoButton = headerView.findViewById(R.id.photo_button);
		editButton = headerView.findViewById(R.id.edit_plant);
		
		addPlantButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		oneAlarmButton.setOnClickListener(this);
		generalAlarmButton.setOnClickListener(this);
		quarantineButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
        // The activity's back button also goes to this fragment's onClick, which calls
        // onBackPressed.
        activity.backButton.setOnClickListener(this);
		
		if (buttonState == 2) {
			generalAlarmButton.setSelected(true);
		}
		
		if (buttonState == 1 || buttonState == 2) {
			AnimatorSet rotate = new AnimatorSet();
			rotate.playTogether(
				    ObjectAnimator.ofFloat(addPlantButton, "rotation", 0, rotationAngle),
					ObjectAnimator.ofFloat(addPlantButton, "scaleX", reducedScale),
					ObjectAnimator.ofFloat(addPlantButton, "scaleY", reducedScale)
				);
			rotate.start();
			
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				addPlantButton.setBackground(getResources().getDrawable(R.drawable.selector_delete_plant));
			} else {
				addPlantButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_delete_plant));
			}
			
			oneAlarmButton.setVisibility(View.VISIBLE);
			generalAlarmButton.setVisibility(View.VISIBLE);
			quarantineButton.setVisibility(View.VISIBLE);
			photoButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
		} else {
			AnimatorSet rotate = new AnimatorSet();
			rotate.playTogether(
				    ObjectAnimator.ofFloat(addPlantButton, "rotation", rotationAngle, 0),
					ObjectAnimator.ofFloat(addPlantButton, "scaleX", fullScale),
					ObjectAnimator.ofFloat(addPlantButton, "scaleY", fullScale)
				);
			rotate.start();
			
			oneAlarmButton.setVisibility(View.INVISIBLE);
			generalAlarmButton.setVisibility(View.INVISIBLE);
			quarantineButton.setVisibility(View.INVISIBLE);
			photoButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		}
		
		// "100" (or nothing) is out of quarantine; the toggle writes "-100" and the sickness list
		// its flags, so the button reflects the stored quarantine state.
		if (!plant.getQuarantine().equalsIgnoreCase("100") && !plant.getQuarantine().equalsIgnoreCase("")) {
			quarantineButton.setSelected(true);
		}
		
		return headerView;
	}
	
	/**
	 * Hides the other two before showing the target; any Throwable is printed and swallowed.
	 */
	private void showOnlyView(View visible, View invisible1, View invisible2) {
		try {
			invisible1.setVisibility(View.GONE);
			invisible2.setVisibility(View.GONE);
			visible.setVisibility(View.VISIBLE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the status just written back into the plant, which the quarantine adapter shares and
	 * writes the checked sicknesses to, so the adapter and the alarm dialogs both see it.
	 */
	private void reloadPlant() {
		// Reads by plantId, the same id the plant was loaded with in onActivityCreated.
		plant.setQuarantine(getPlantDao().getPlant(plantId).getQuarantine());
		quarantineAdapter.updateQuarantine(plant.getQuarantine());
	}

	/**
	 * Chooses the list from the current flags: a selected quarantine button wins over
	 * detailsShown, and detailsShown true means the expandable list.
	 */
	private void restoreInfoView() {
		if (quarantineButton.isSelected()) {
			showQuarantineView();
			return;
		}
		
		if (detailsShown) {
			showShortInfo();
		} else {
			showInfoView();
		}
	}
	
	/**
	 * Shows shortInfoList and sets detailsShown to false; the info button switches between this
	 * and showShortInfo.
	 */
	private void showInfoView() {
		detailsShown = false;
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			infoButton.setBackground(getResources().getDrawable(R.drawable.selector_in_detail));
		} else {
			infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_in_detail));
		}
		showOnlyView(shortInfoList, infoList, quarantineList);
	}
	
    /**
     * Opens the gallery with the plant's id, Latin name and image path as arguments. With the
     * drawer locked it is added as a second pane; otherwise it goes through showFragment.
     */
    private void openPhotoScreen() {
        Fragment imagesFragment = new ImageGalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("plant_id", plant.getPlantId());
        bundle.putString("plant_name", plant.getLatName());
        bundle.putString("imagePath", plant.getImagePath());
        imagesFragment.setArguments(bundle);

        if (MainActivity.getInstance().isDrawerLocked()) {
            MainActivity.getInstance().showSecondFragment(imagesFragment, false,
                    FragmentMode.ADD_FRAGMENT);
        } else {
            MainActivity.getInstance().showFragment(imagesFragment, false);
        }
    }

    /**
     * Returns the array as received from the arguments, or null if there was none.
     */
    public int[] getPositions() {
        return positions;
    }

    public int dpToPx(float dp) {
		// return pixel for current density
    	float scale = getResources().getDisplayMetrics().density;
    	// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 50 dp at
    	// density 1.5 gives 75.5, so 75, and 10 dp at 2.625 gives 26.75, so 26.
    	return (int) (dp * scale + 0.5f);
    }
    
    /**
     * Runs after onCreateView, so plantId is already set. It sets up the activity chrome, loads
     * the plant, builds the header and the three lists and restores the visible list. Then it sets
     * the expandable list's indicator and its animated group clicks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        activity = (MainActivity) getActivity();
        activity.setDrawerLock(1);
        activity.setBackArrowVisible(true);
		MainActivity.setTabletMode(true);

        activity.generalBar.setVisibility(View.GONE);
        activity.refreshMenu();
    	
    	// Everything below reads this object, including the header and all three adapters.
    	plant = getPlantDao().getPlant(plantId);
        activity.setToolbarTitle(7,
                plant.getRusName(), plant.getLatName());
    	
    	// When present, getMyPlants must hold an integer string, since parseInt throws
    	// NumberFormatException on anything else; null means not added.
    	if (plant.getMyPlants() != null) {
			buttonState = Integer.parseInt(plant.getMyPlants());
    	} else {
    		buttonState = 0;
    	}
    	
		// Must come after buttonState is set, because the header reads it, and before the
		// saved-state block and restoreInfoView, which use the button fields it assigns.
		View headerView = createHeaderView();
		shortInfoList = activity.findViewById(R.id.list_plant_info_short);
        // The same header view instance is given to all three lists.
        shortInfoList.addParallaxedHeaderView(headerView);
		PlantInfoShortAdapter shortInfoListAdapter = new PlantInfoShortAdapter(activity,
                plant.getShortInfo());
		shortInfoList.setAdapter(shortInfoListAdapter);

		quarantineList = activity.findViewById(R.id.list_carantine_new);
        quarantineList.addParallaxedHeaderView(headerView);
		// The adapter gets the plant object itself; reloadPlant later pushes quarantine changes
		// into it.
		quarantineAdapter = new QuarantineAdapter(getPlantDao(), getAlarmRepository(),
                plant);
		quarantineList.setAdapter(quarantineAdapter);
		
		infoList = activity.findViewById(R.id.list_plant_info);
        infoList.addHeader(headerView);
		ExpandableListAdapter adapter = new PlantExpandableAdapter(activity, getPlantDao(),
                plant.getPlantId(), 0);
		infoList.setAdapter(adapter);
		
    	// Saved flags override what the header set: the quarantine selection and which list was
    	// visible. A missing "details" key reads as false.
    	if (savedInstanceState != null) {
    		quarantineButton.setSelected(savedInstanceState.getBoolean("carantineButton", false));
    		detailsShown = savedInstanceState.getBoolean("details", false);
    	}
		
		// An expandable list with no groups forces the short list, unless quarantine is selected.
		if (adapter.getGroupCount() == 0) {
			detailsShown = false;
		}

		restoreInfoView();

        // set indicator bounds
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // setIndicatorBoundsRelative exists from API 18. The bounds put the group indicator from
        // 50 dp to 10 dp inside the right edge: a width of 1080 at density 3 gives 930 to 1050.
        if (Build.VERSION.SDK_INT < 18) {
            infoList.setIndicatorBounds(width - dpToPx(50), width - dpToPx(10));
		} else {
            infoList.setIndicatorBoundsRelative(width - dpToPx(50), width - dpToPx(10));
		}
    	
		// Returning true consumes the click, so only the animated expand or collapse runs.
		infoList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView listview, View v, int groupPos, long l) {
				if (infoList.isGroupExpanded(groupPos)) {
					infoList.collapseGroupWithAnimation(groupPos);
				} else {
					infoList.expandGroupWithAnimation(groupPos);
				}
				return true;
			}
		});
    }	

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
			boolean generalAlarmPicked = data.
                    getBooleanExtra("result_gen_alarm_pic", false);
            boolean singleAlarmPicked = data.
                    getBooleanExtra("result_sin_alarm_pic", false);

            if (generalAlarmPicked) {
                generalAlarmButton.setSelected(generalAlarmPicked);
                if (activity.isDrawerLocked()) {
                    activity.refreshFragment();
                }
            }

            if (singleAlarmPicked) {
                if (activity.isDrawerLocked()) {
                    activity.refreshFragment();
                }
            }
    	}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_plant_button:
                handleAddPlant();
                break;
            case R.id.back_button:
                activity.onBackPressed();
                break;
            case R.id.one_alarm_button:
                // The custom alarm dialog opens 400 ms after the tap; the photo and edit cases use
                // the same delay.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        new AlarmChoiceDialog(activity, PlantInfoFragment.this, plant.getPlantId(),
                                plant.getQuarantine()).addCustomAlarm();
                    }
                }, 400);
                break;
            case R.id.general_alarm_button:
                // When the general alarm is on, a tap turns it off by writing status 1 (added, no
                // general alarm) instead of opening a dialog.
                if (generalAlarmButton.isSelected()) {
                    generalAlarmButton.setSelected(false);
                    getPlantDao().updateMyPlantsStatus(plant.getPlantId(), 1);
					ViewUtils.showToast("Растение убрано из общих напоминаний");		

                    if (activity.isDrawerLocked()) {
                        activity.refreshFragment();
                    }
                } else {
                    new AlarmChoiceDialog(activity, this, plant.getPlantId(),
                            plant.getQuarantine()).addGeneralAlarm();
                }
                break;
            case R.id.info_button:
                // Does nothing while the quarantine button is selected; otherwise switches between
                // the expandable and short lists and shows a toast.
                if (!quarantineButton.isSelected()) {
                    if (detailsShown) {
                        showInfoView();
                        ViewUtils.showToast("Краткая информация");
                    } else {
                        showShortInfo();
                        ViewUtils.showToast("Подробная информация");
                    }
                }
                break;
            case R.id.carantine:
                // The quarantine toggle writes the same status ("100" off, "-100" on) to both the
                // alarm and plant databases, then reloads the plant.
                if (quarantineButton.isSelected()) {
                    getAlarmRepository().updateCarantine(plant.getLatName(), plant.getPlantCopyLink(),
                            "100");
                    getPlantDao().updateQuarantine(plant.getPlantId(), "100");
                    quarantineButton.setSelected(false);
                    showInfoView();
                    reloadPlant();
					ViewUtils.showToast("Убрано из карантина");
                } else {
                    getAlarmRepository().updateCarantine(plant.getLatName(), plant.getPlantCopyLink(),
                            "-100");
                    getPlantDao().updateQuarantine(plant.getPlantId(), "-100");
                    showQuarantineView();
                    reloadPlant();
					ViewUtils.showToast("Добавлено в карантин");
                }

                // Runs after either direction of the quarantine toggle.
                if (activity.isDrawerLocked()) {
                    activity.refreshFragment();
                }
                break;
            case R.id.photo_button:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        openPhotoScreen();
                    }
                }, 400);
                break;
            case R.id.edit_plant:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Opens the editor for this plant with "fragment" set to 7, the same value
                        // passed to setToolbarTitle in onActivityCreated.
                        Fragment editorFragment = new PlantEditorFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("plant_id", plant.getPlantId());
                        bundle.putInt("fragment", 7);
                        editorFragment.setArguments(bundle);

                        if (MainActivity.getInstance().isDrawerLocked()) {
                            MainActivity.getInstance().showSecondFragment(editorFragment, false,
                                    FragmentMode.ADD_FRAGMENT);
                        } else {
                            MainActivity.getInstance().showFragment(editorFragment, false);
                        }
						ViewUtils.showToast("Редактор частот");
                    }
                }, 400);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for onOptionsItemSelected to receive the home arrow.
        setHasOptionsMenu(true);
        Bundle bundle = this.getArguments();
    	plantId = bundle.getInt("plant_id");
        positions = bundle.getIntArray("position");

        return inflater.inflate(R.layout.plant_info_layout, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (quarantineButton != null) {
    		outState.putBoolean("carantineButton", quarantineButton.isSelected());
    	}
    	outState.putBoolean("details", detailsShown);
    }

}
