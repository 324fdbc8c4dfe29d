/*
 * Builds an alarm editing form from a layout that holds name, description, start date and time, a
 * frequency and, for repeating frequencies, an interval plus extra date and time values, and
 * reports the result to an AlarmActionListener. Construction loads colours and drawables first,
 * then inflates the layout and binds text fields, buttons and the root ConstraintLayout in that
 * order. User input is mirrored into fields such as name, startDate, frequency and selectedItemId,
 * and visibility changes go through one ConstraintSet copy that is applied to the root. save
 * compares these fields with the SDKAlarm to set the changed flag before writing them into it.
 */
package com.fenlavo.alarm.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.textfield.TextInputLayout;
import com.fenlavo.alarm.core.AlarmScheduler;
import com.fenlavo.alarm.model.AlarmStatus;
import com.fenlavo.alarm.model.Frequency;
import com.fenlavo.alarm.model.ListItem;
import com.fenlavo.alarm.model.SDKAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import media.DateFormatter;
import media.DateFormats;
import media.SimpleTextWatcher;

import app.alarm.notify.AlarmActionListener;
import app.alarm.notify.AlarmStyle;

import app.util2.DateTimePickers;
import app.util.ViewUtils;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * RelativeLayout host that is its own click listener: the action buttons, the date and time fields
 * and both dropdowns all route to onClick, which dispatches by view id.
 */
public class AlarmView extends RelativeLayout implements View.OnClickListener {

    protected ConstraintLayout rootLayout;

    /**
     * Working copy of the root layout's constraints, filled by clone in bindLayout; every
     * visibility or anchoring change edits this copy and then applies it to rootLayout, so
     * bindLayout must have run before any of those updates.
     */
    protected ConstraintSet constraints = new ConstraintSet();

    protected LinearLayout buttonBar;

    protected ImageButton pinButton;

    protected TextView titleView;

    protected TextInputLayout nameLayout;
    protected TextInputLayout descriptionLayout;
    protected TextInputLayout startDateLayout;
    protected TextInputLayout startTimeLayout;
    protected TextInputLayout endDateLayout;
    protected TextInputLayout endTimeLayout;
    protected TextInputLayout repeatLayout;
    protected TextInputLayout soundLayout;

    protected AppCompatEditText nameEdit;
    protected AppCompatEditText descriptionEdit;
    protected AppCompatEditText startDateEdit;
    protected AppCompatEditText startTimeEdit;
    protected AppCompatEditText endDateEdit;
    protected AppCompatEditText endTimeEdit;
    protected AppCompatAutoCompleteTextView soundDropDown;
    protected AppCompatAutoCompleteTextView frequencyDropDown;
    /**
     * Value of the entry chosen in soundDropDown, a count from 1 upward built by
     * buildQuantityItems; save stores it as the alarm's repeat interval.
     */
    protected long selectedItemId;

    protected int textColor;
    protected int accentColor;
    protected int dropDownColor;
    protected Drawable pinnedBackground;
    protected Drawable unpinnedBackground;
    protected Drawable pinnedIcon;
    protected Drawable unpinnedIcon;
    /**
     * Created lazily by getFrequencyItems; the entry at index n must belong to the Frequency with
     * ordinal n, because the frequency click handler and updateDateTimeTexts both index by
     * ordinal.
     */
    protected List<ListItem> frequencyItems;
    protected String name;
    protected String description;
    /**
     * Carries both the start date and the start time: pickStartDate and pickStartTime both replace
     * it, and save stores it as the alarm date.
     */
    protected Date startDate = new Date();
    /**
     * Saved as the alarm's begin date, while endTime is saved as its end date, but only for
     * MINUTELY, HOURLY and DAILY; other frequencies save null for both.
     */
    protected Date endDate = new Date();
    protected Date endTime = new Date();
    protected SDKAlarm alarm;
    protected AlarmActionListener callback;
    protected Frequency frequency = Frequency.ONCE;
    protected boolean pinned;
    protected boolean enabled = true;
    protected boolean visible = true;
    /**
     * Result of hasChanges captured in save just before the alarm is overwritten; reset to false
     * after every save, cancel and delete.
     */
    protected boolean changed = false;
    /**
     * Compared with the alarm's colour in isIntervalChanged and written to it by save.
     */
    protected int interval;
    /**
     * One flag per week day; only the first seven entries are compared, and the list is only saved
     * while frequency is WEEK_DAYS.
     */
    protected List<Boolean> weekDays;

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs right after super because it needs getContext; colours are loaded before inflating
        // since the binding steps apply them.
        init();
    }

    private void setupFrequencyDropdown() {
        ItemAdapter adapter = new ItemAdapter(getFrequencyItems(), accentColor);

        frequencyDropDown.setAdapter(adapter);
        frequencyDropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = adapter.getItem(position);
                // The item key is used as an index into Frequency.values(), so an item with key 2
                // selects the third Frequency constant.
                frequency = Frequency.values()[item.getKey()];
                frequencyDropDown.setText(item.getTitle());
                // Both updates read the new frequency, so it must be assigned first;
                // updateFieldVisibility also rebuilds the interval dropdown for the repeating
                // frequencies.
                updateWeekDaysVisibility();
                updateFieldVisibility();
            }
        });
    }

    /**
     * Replaces the interval dropdown's adapter and click listener on each call; picking an entry
     * stores its value, the count, in selectedItemId and shows its title.
     */
    private void setupItemDropdown(final List<ListItem> items) {
        final ItemAdapter adapter = new ItemAdapter(items, accentColor);
        soundDropDown.setAdapter(adapter);
        soundDropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = adapter.getItem(position);
                selectedItemId = item.getValue();
                soundDropDown.setText(item.getTitle());
            }
        });
    }

    /**
     * Rewrites every date and time field from the Date fields, using a 24-hour or 12-hour pattern
     * per the system setting, and also re-sets the name, description and frequency texts, so each
     * picker result redraws the whole form from the fields.
     */
    private void updateDateTimeTexts() {
        DateFormatter timeFormat = DateFormat.is24HourFormat(getContext()) ? DateFormats.time24() : DateFormats.time12();

        final String startDateFormat = DateFormats.format(startDate, DateFormats.date());
        startDateEdit.setText(startDateFormat);

        final String startTimeFormat = DateFormats.format(startDate, timeFormat);
        startTimeEdit.setText(startTimeFormat);

        final String endDateFormat = DateFormats.format(endDate, timeFormat);
        endDateEdit.setText(endDateFormat);

        final String endTimeFormat = DateFormats.format(endTime, timeFormat);
        endTimeEdit.setText(endTimeFormat);

        nameEdit.setText(name);
        descriptionEdit.setText(description);

        // Setting the text leaves the cursor at the start; focusAtEnd moves it to the end of each
        // field.
        ViewUtils.focusAtEnd(nameEdit);
        ViewUtils.focusAtEnd(descriptionEdit);

        // Looks the title up by ordinal, relying on getFrequencyItems listing frequencies in
        // ordinal order.
        final String frequencyName = getFrequencyItems().get(frequency.ordinal()).getTitle();
        frequencyDropDown.setText(frequencyName);
    }


    /**
     * Puts a style-supplied icon at the start of each date, time and dropdown field, drawn at its
     * intrinsic size with no other compound drawables.
     */
    private void setupIcons(Context context) {

        AlarmStyle style = AlarmScheduler.getInstance().getStyle();

        Drawable icon = style.getPrimaryIcon(context);
        startDateEdit.setCompoundDrawablesWithIntrinsicBounds(
                icon, null, null, null);

        icon = style.getDeleteIcon(context);
        startTimeEdit.setCompoundDrawablesWithIntrinsicBounds(
                icon, null, null, null);

        icon = style.getDismissIcon(context);
        frequencyDropDown.setCompoundDrawablesWithIntrinsicBounds(
                icon, null, null, null);

        icon = style.getEditIcon(context);
        soundDropDown.setCompoundDrawablesWithIntrinsicBounds(
                icon, null, null, null);

        icon = style.getSnoozeIcon(context);
        endDateEdit.setCompoundDrawablesWithIntrinsicBounds(
                icon, null, null, null);

        icon = style.getSecondaryIcon(context);
        endTimeEdit.setCompoundDrawablesWithIntrinsicBounds(
                icon, null, null, null);


    }

    /**
     * Shows the button bar only for WEEK_DAYS and sets it GONE otherwise, so it takes no space;
     * the shared ConstraintSet is applied at once.
     */
    private void updateWeekDaysVisibility() {
        boolean visibility = (frequency == Frequency.WEEK_DAYS);
        constraints.setVisibility(ViewIds.buttonBar,
                visibility ? View.VISIBLE : View.GONE
        );
        constraints.applyTo(rootLayout);
    }

    /**
     * Builds entries from a plural string resource for the counts 1 to maxCount minus one, each
     * with key 1 and the count as its value; getQuantityString picks the plural form for i and
     * formats i into it. For example maxCount 60 yields 59 entries valued 1 to 59, and maxCount 24
     * yields 23 entries valued 1 to 23.
     */
    private List<ListItem> buildQuantityItems(Context context, int maxCount, int id) {
        List<ListItem> items = new ArrayList<>();
        final Resources res = context.getResources();

        for (int i = 1; i < maxCount; i++) {
            final String
                    name = res.getQuantityString(id, i, i);
            items.add(new ListItem(1, name, i));
        }
        return items;
    }

    /**
     * MINUTELY and HOURLY show the end time and repeat layouts; those two plus DAILY also show the
     * interval layout and rebuild its list as 1–59 minutes, 1–23 hours or 1–31 days. Any other
     * frequency hides these layouts and leaves the interval adapter as it was.
     */
    private void updateFieldVisibility() {
        final boolean isEndVisible = frequency == Frequency.MINUTELY || frequency == Frequency.HOURLY;
        constraints.setVisibility(ViewIds.endTimeLayout,
                isEndVisible ? View.VISIBLE : View.GONE
        );
        constraints.setVisibility(ViewIds.repeatLayout,
                isEndVisible ? View.VISIBLE : View.GONE
        );

        final boolean isRepeatVisible = isEndVisible || (frequency == Frequency.DAILY);
        constraints.setVisibility(ViewIds.soundLayout,
                isRepeatVisible ? View.VISIBLE : View.GONE
        );

        if (frequency == Frequency.MINUTELY) {
            List<ListItem> items = buildQuantityItems(getContext(), 60, StringIds.minutes);
            setupItemDropdown(items);
        } else if (frequency == Frequency.HOURLY) {
            List<ListItem> items = buildQuantityItems(getContext(), 24, StringIds.hours);
            setupItemDropdown(items);
        } else if (frequency == Frequency.DAILY) {
            List<ListItem> items = buildQuantityItems(getContext(), 32, StringIds.days);
            setupItemDropdown(items);
        }

        if (isRepeatVisible) {

            ItemAdapter adapter = (ItemAdapter) soundDropDown.getAdapter();
            if (adapter != null) {

                List<ListItem> items = adapter.getItems();

                // Keep the current interval if it is offered, otherwise fall back to the first one
                ListItem item = null;
                for (ListItem i : items) {
                    if (i.getValue() == selectedItemId) {
                        item = i;
                        break;
                    }
                }

                // For example, with 45 minutes chosen and a switch to HOURLY, the list holds only
                // 1 to 23, so nothing matches and the first entry, value 1, is selected; each list
                // built above has at least one entry, so get(0) has an element.
                if (item == null) {
                    item = items.get(0);
                }
                selectedItemId = item.getValue();
                soundDropDown.setText(item.getTitle());
            }

            // Hints on the start date, start time and end date fields are on only while the
            // interval field is shown.
            startDateLayout.setHintEnabled(true);
            startTimeLayout.setHintEnabled(true);
            endDateLayout.setHintEnabled(true);

            // The old END connection is cleared before connecting so endDateLayout keeps one END
            // anchor: beside the interval layout while that is visible, otherwise stretched to the
            // root's end.
            constraints.clear(ViewIds.endDateLayout, ConstraintSet.END);
            constraints.connect(
                    ViewIds.endDateLayout, ConstraintSet.END,
                    ViewIds.soundLayout, ConstraintSet.START, 0);
            constraints.applyTo(rootLayout);

        } else {
            startDateLayout.setHintEnabled(false);
            startTimeLayout.setHintEnabled(false);
            endDateLayout.setHintEnabled(false);

            constraints.clear(
                    ViewIds.endDateLayout, ConstraintSet.END
            );

            constraints.connect(
                    ViewIds.endDateLayout, ConstraintSet.END,
                    ViewIds.rootLayout, ConstraintSet.END, 0
            );
            constraints.applyTo(rootLayout);
        }


    }

    /**
     * Notifies the listener if one is set and drops the changed flag; the SDKAlarm itself is not
     * touched.
     */
    public void cancel() {
        if (callback != null) {
            callback.onCancel();
        }
        changed = false;
    }

    /**
     * Requires a non-empty name and then a non-empty description; on the first missing one it
     * shakes that layout and returns before the alarm or the listener is touched.
     */
    public void save() {
        if (TextUtils.isEmpty(name)) {
            ViewUtils.shake(nameLayout);
            return;
        }

        if (TextUtils.isEmpty(description)) {
            ViewUtils.shake(descriptionLayout);
            return;
        }

        // Must run before the setters below, because hasChanges compares the form fields with the
        // alarm and after the writes they would match.
        changed = hasChanges();

        getAlarm().setTitle(name);
        getAlarm().setMessage(description);
        getAlarm().setColor(interval);
        getAlarm().setDate(startDate);
        getAlarm().setFrequency(frequency);

        // Week days are stored only for WEEK_DAYS and cleared otherwise, so an earlier selection
        // does not stay on the alarm after the frequency changes.
        if (frequency == Frequency.WEEK_DAYS) {
            getAlarm().setWeekDays(weekDays);
        } else {
            getAlarm().setWeekDays(null);
        }


        // Begin and end values and the repeat interval are written only for the three repeating
        // frequencies; the others reset them to null and 0.
        if (frequency != null && (frequency == Frequency.MINUTELY || frequency == Frequency.HOURLY || frequency == Frequency.DAILY)) {
            getAlarm().setEndDate(endTime);
            getAlarm().setBeginDate(endDate);
            getAlarm().setRepeatInterval(selectedItemId);
        } else {
            getAlarm().setEndDate(null);
            getAlarm().setBeginDate(null);
            getAlarm().setRepeatInterval(0L);
        }

        if (callback != null) {
            // The listener receives the same SDKAlarm instance this view keeps, together with
            // whether anything differed from it.
            callback.onSave(getAlarm(), changed);
        }
        changed = false;
    }

    /**
     * Passes the current alarm, creating an empty one if none exists, to the listener and drops
     * the changed flag.
     */
    public void delete() {
        if (callback != null) {
            callback.onDelete(getAlarm());
        }
        changed = false;
    }

    /**
     * Opens a time picker seeded with endDate; the chosen value, with seconds cleared, replaces
     * endDate and the form is redrawn.
     */
    public void pickEndDate() {
        final int theme = AlarmScheduler.getInstance().getStyle().getPickerTheme(getContext());
        DateTimePickers.showTimePickerForDate(getContext(), theme, endDate, new DateTimePickers.CalendarCallback() {
            @Override
            public void onCalendarSet(Calendar calendar) {
                DateTimePickers.clearSeconds(calendar);

                endDate = calendar.getTime();
                updateDateTimeTexts();
            }
        });
    }

    /**
     * Opens a date picker seeded with startDate and the current moment; the result, with seconds
     * cleared, replaces startDate, the same field pickStartTime writes.
     */
    public void pickStartDate() {
        final int theme = AlarmScheduler.getInstance().getStyle().getPickerTheme(getContext());
        DateTimePickers.showDatePickerForDate(getContext(), theme, startDate, new Date(), null, new DateTimePickers.CalendarCallback() {
            @Override
            public void onCalendarSet(final Calendar calendar) {
                DateTimePickers.clearSeconds(calendar);

                startDate = calendar.getTime();
                updateDateTimeTexts();
            }
        });
    }

    /**
     * Hides the soft keyboard before showing the list, then opens the popup if it is closed or
     * closes it if it is open.
     */
    public void toggleDropDown(AutoCompleteTextView view) {
        ViewUtils.hideKeyboard(view);
        if (view.isPopupShowing()) {
            view.dismissDropDown();
        } else {
            view.showDropDown();
        }
    }

    public void pickStartTime() {
        final int theme = AlarmScheduler.getInstance().getStyle().getPickerTheme(getContext());
        DateTimePickers.showTimePickerForDate(getContext(), theme, startDate, new DateTimePickers.CalendarCallback() {
            @Override
            public void onCalendarSet(final Calendar calendar) {
                DateTimePickers.clearSeconds(calendar);

                startDate = calendar.getTime();
                updateDateTimeTexts();
            }
        });

    }

    /**
     * Binds pinButton and the three action buttons, colours the action buttons' text with
     * accentColor and routes all four clicks to onClick; setPinned depends on pinButton being
     * bound here.
     */
    protected void bindButtons() {
        pinButton = findViewById(ViewIds.pinButton);

        AppCompatButton cancel = findViewById(ViewIds.cancelButton);
        AppCompatButton delete = findViewById(ViewIds.deleteButton);
        AppCompatButton save = findViewById(ViewIds.saveButton);

        cancel.setTextColor(accentColor);
        delete.setTextColor(accentColor);
        save.setTextColor(accentColor);

        cancel.setOnClickListener(this);
        delete.setOnClickListener(this);
        save.setOnClickListener(this);
        pinButton.setOnClickListener(this);
    }

    protected void bindLayout() {
        rootLayout = findViewById(ViewIds.rootLayout);
        // clone copies the constraints as inflated, so later edits start from the layout's own
        // values.
        constraints.clone(rootLayout);

        buttonBar = findViewById(ViewIds.buttonBar);
    }

    public void togglePinned() {
        applyPinned(!pinned);
    }

    /**
     * Updates the view and the alarm through setPinned, then passes the stored flag to the
     * listener if one is set.
     */
    public void applyPinned(final boolean pinned) {
        setPinned(pinned);
        if (callback != null) {
            callback.onPinned(getAlarm(), this.pinned);
        }
    }

    /**
     * Creates an empty SDKAlarm on first use, so this never returns null and each change check has
     * an alarm to compare against.
     */
    public SDKAlarm getAlarm() {
        if (alarm == null) {
            alarm = new SDKAlarm();
        }
        return alarm;
    }

    public List<ListItem> getFrequencyItems() {
        if (frequencyItems == null) {
            frequencyItems = Frequency.allItems();
        }
        return frequencyItems;
    }


    public AlarmStatus getAlarmStatus() {
        return AlarmStatus.create(getAlarm());
    }

    /**
     * Inflates the layout into this view, then binds fields, buttons and the root; the
     * ConstraintSet is cloned last, once all children exist.
     */
    protected void inflateLayout(Context context) {

        inflate(context, LayoutIds.alarmView, this);

        setupTextFields(context);
        bindButtons();
        bindLayout();
    }

    protected void init() {
        final Context context = getContext();
        loadResources(context);
        inflateLayout(context);
    }

    /**
     * Reads colours from the shared style, textColor from getTintColor, dropDownColor from
     * getTextColor and accentColor from getBackgroundColor, then tints the four pin drawables: the
     * pinned icon with dropDownColor, the other three with textColor.
     */
    protected void loadResources(Context context) {
        AlarmStyle styleHolder = AlarmScheduler.getInstance().getStyle();

        textColor = styleHolder.getTintColor(context);
        dropDownColor = styleHolder.getTextColor(context);
        accentColor = styleHolder.getBackgroundColor(context);


        pinnedBackground = ViewUtils.getTintedDrawable(context, DrawableIds.pinnedBackground, textColor);
        unpinnedBackground = ViewUtils.getTintedDrawable(context, DrawableIds.unpinnedBackground, textColor);
        pinnedIcon = ViewUtils.getTintedDrawable(context, DrawableIds.pinnedIcon, dropDownColor);
        unpinnedIcon = ViewUtils.getTintedDrawable(context, DrawableIds.unpinnedIcon, textColor);
    }

    /**
     * True if any form field differs from the alarm; the checks are OR-ed and stop at the first
     * true one, and the end, interval and week-day checks only count for their own frequencies.
     */
    public boolean hasChanges() {
        return isStartDateChanged() ||
                isFrequencyChanged() ||
                isItemIdChanged() ||
                isEndChanged() ||
                isPinnedChanged() ||
                isWeekDaysChanged() ||
                isIntervalChanged() ||
                isEnabledAndChanged();
    }

    /**
     * Null-aware comparison of endDate with the alarm's begin date: true when exactly one is null
     * or both are set and differ by even a millisecond; two nulls count as unchanged.
     */
    public boolean isEndDateChanged() {
        Date end = getAlarm().getBeginDate();
        return (endDate != null && end != null && endDate.compareTo(end) != 0) ||
                (endDate == null && end != null) ||
                (endDate != null && end == null);
    }

    public boolean isIntervalChanged() {
        return interval != getAlarm().getColor();
    }

    /**
     * Same null-aware rule as isEndDateChanged, here between startDate and the alarm date.
     */
    public boolean isStartDateChanged() {
        Date start = getAlarm().getDate();
        return (startDate != null && start != null && startDate.compareTo(start) != 0) ||
                (startDate == null && start != null) ||
                (startDate != null && start == null);
    }

    @Override
    public void onClick(android.view.View v) {
        // Ids not listed below are ignored; the two dropdown branches cast the clicked view to
        // AutoCompleteTextView, the type of those fields.
        final int id = v.getId();
        if (id == ViewIds.cancelButton) {
            cancel();
        } else if (id == ViewIds.deleteButton) {
            delete();
        } else if (id == ViewIds.saveButton) {
            save();
        } else if (id == ViewIds.pinButton) {
            togglePinned();
        } else if (id == ViewIds.startDateEdit) {
            pickStartDate();
        } else if (id == ViewIds.startTimeEdit) {
            pickStartTime();
        } else if (id == ViewIds.endDateEdit) {
            pickEndDate();
        } else if (id == ViewIds.endTimeEdit) {
            pickEndTime();
        } else if (id == ViewIds.frequencyDropDown) {
            toggleDropDown((AutoCompleteTextView) v);
        } else if (id == ViewIds.soundDropDown) {
            toggleDropDown((AutoCompleteTextView) v);
        }
    }

    /**
     * Only in WEEK_DAYS mode and only when both lists exist does it compare the first seven
     * entries, stopping at the first difference; otherwise it reports no change. Both lists need
     * at least seven entries.
     */
    public boolean isWeekDaysChanged() {
        boolean hasChanged = false;
        if (frequency != null && frequency == Frequency.WEEK_DAYS) {
            List<Boolean> input = getAlarm().getWeekDays();
            if (weekDays != null && input != null) {
                for (int i = 0; i < 7; i++) {
                    hasChanged = weekDays.get(i) != input.get(i);
                    if (hasChanged) {
                        break;
                    }
                }
            }
        }
        return hasChanged;
    }

    /**
     * Same null-aware rule as isEndDateChanged, here between endTime and the alarm's end date.
     */
    public boolean isEndTimeChanged() {
        Date end = getAlarm().getEndDate();
        return (endTime != null && end != null && endTime.compareTo(end) != 0) ||
                (endTime == null && end != null) ||
                (endTime != null && end == null);
    }

    public boolean isFrequencyChanged() {
        return frequency != getAlarm().getFrequency();
    }

    /**
     * Name and description changes only count while enabled is true.
     */
    public boolean isEnabledAndChanged() {
        return enabled && (isNameChanged() || isTextChanged());
    }

    public void setAlarmCallback(AlarmActionListener alarmCallback) {
        this.callback = alarmCallback;
    }

    /**
     * Writes the flag to the alarm as its ongoing state right away rather than at save, then swaps
     * pinButton's background and icon; pinButton and the pin drawables must be loaded first.
     */
    public void setPinned(final boolean pinned) {
        this.pinned = pinned;
        getAlarm().setOngoing(this.pinned);
        if (this.pinned) {
            ViewUtils.setBackgroundCompat(pinButton, pinnedBackground);
            pinButton.setImageDrawable(pinnedIcon);
        } else {
            ViewUtils.setBackgroundCompat(pinButton, unpinnedBackground);
            pinButton.setImageDrawable(unpinnedIcon);
        }
    }

    /**
     * Finds the form views, colours them, routes their clicks to onClick, sets up the frequency
     * dropdown and icons, and mirrors name and description typing into the fields that save and
     * the change checks read.
     */
    protected void setupTextFields(Context context) {

        titleView = findViewById(ViewIds.title);

        nameLayout = findViewById(ViewIds.nameLayout);
        nameEdit = findViewById(ViewIds.nameEdit);

        descriptionLayout = findViewById(ViewIds.descriptionLayout);
        descriptionEdit = findViewById(ViewIds.descriptionEdit);

        startTimeLayout = findViewById(ViewIds.startTimeLayout);
        startTimeEdit = findViewById(ViewIds.startTimeEdit);

        startDateLayout = findViewById(ViewIds.startDateLayout);
        startDateEdit = findViewById(ViewIds.startDateEdit);

        soundLayout = findViewById(ViewIds.soundLayout);
        soundDropDown = findViewById(ViewIds.soundDropDown);

        endTimeLayout = findViewById(ViewIds.endTimeLayout);
        endTimeEdit = findViewById(ViewIds.endTimeEdit);

        endDateLayout = findViewById(ViewIds.endDateLayout);
        endDateEdit = findViewById(ViewIds.endDateEdit);

        repeatLayout = findViewById(ViewIds.repeatLayout);

        frequencyDropDown = findViewById(ViewIds.frequencyDropDown);

        // Tints the popup background of both dropdowns with dropDownColor.
        DrawableCompat.setTint(frequencyDropDown.getDropDownBackground(), dropDownColor);
        DrawableCompat.setTint(soundDropDown.getDropDownBackground(), dropDownColor);

        titleView.setTextColor(textColor);

        ViewUtils.tintBackground(nameEdit, textColor);
        ViewUtils.tintBackground(descriptionEdit, textColor);

        ViewUtils.tintBackground(endDateEdit, textColor);
        ViewUtils.tintBackground(endTimeEdit, textColor);

        ViewUtils.tintBackground(soundDropDown, textColor);

        ViewUtils.tintBackground(startDateEdit, textColor);
        ViewUtils.tintBackground(startTimeEdit, textColor);

        ViewUtils.tintBackground(frequencyDropDown, textColor);

        nameEdit.setHighlightColor(accentColor);
        descriptionEdit.setHighlightColor(accentColor);

        endDateEdit.setHintTextColor(accentColor);
        endTimeEdit.setHintTextColor(accentColor);
        soundDropDown.setHintTextColor(accentColor);

        ViewUtils.setTextInputColors(nameLayout, accentColor);
        ViewUtils.setTextInputColors(descriptionLayout, accentColor);
        ViewUtils.setTextInputColors(startDateLayout, accentColor);
        ViewUtils.setTextInputColors(startTimeLayout, accentColor);
        ViewUtils.setTextInputColors(endDateLayout, accentColor);
        ViewUtils.setTextInputColors(soundLayout, accentColor);
        ViewUtils.setTextInputColors(endTimeLayout, accentColor);
        ViewUtils.setTextInputColors(repeatLayout, accentColor);


        nameEdit.setTextColor(accentColor);
        descriptionEdit.setTextColor(accentColor);
        endDateEdit.setTextColor(accentColor);
        endTimeEdit.setTextColor(accentColor);
        soundDropDown.setTextColor(accentColor);
        startDateEdit.setTextColor(accentColor);
        startTimeEdit.setTextColor(accentColor);
        frequencyDropDown.setTextColor(accentColor);

       // Clicks on these date, time and dropdown fields open pickers or lists through onClick.
       startDateEdit.setOnClickListener(this);
        startTimeEdit.setOnClickListener(this);
        frequencyDropDown.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);
        endTimeEdit.setOnClickListener(this);
        soundDropDown.setOnClickListener(this);

        startDateEdit.setGravity(Gravity.CENTER);
        startTimeEdit.setGravity(Gravity.CENTER);
        frequencyDropDown.setGravity(Gravity.CENTER);
        soundDropDown.setGravity(Gravity.CENTER);
        endDateEdit.setGravity(Gravity.CENTER);
        endTimeEdit.setGravity(Gravity.CENTER);

        // Only the adapter and listener are set here; visibility updates wait for a frequency
        // pick, which comes after bindLayout has cloned the constraints.
        setupFrequencyDropdown();

        setupIcons(context);

        // Each edit updates name; the text set by updateDateTimeTexts also passes through this
        // watcher.
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name = s.toString();
            }
        });

        descriptionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                description = s.toString();
            }
        });

    }

    /**
     * Case-insensitive comparison of description with the alarm message, with null and empty
     * treated alike: "Wake" against "wake" and "" against null are unchanged, while "Wake" against
     * null is changed.
     */
    public boolean isTextChanged() {
        String text = getAlarm().getMessage();
        return (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(text) && !description.equalsIgnoreCase(text)) ||
                (TextUtils.isEmpty(description) && !TextUtils.isEmpty(text)) ||
                (!TextUtils.isEmpty(description) && TextUtils.isEmpty(text));
    }

    public boolean isPinnedChanged() {
        return pinned != getAlarm().isOngoing();
    }

    /**
     * End values only count as changed for MINUTELY and HOURLY, and then when either the end date
     * or the end time differs.
     */
    public boolean isEndChanged() {
        return frequency != null && (frequency == Frequency.MINUTELY || frequency == Frequency.HOURLY) && (isEndDateChanged() || isEndTimeChanged());
    }

    /**
     * For the three repeating frequencies, compares the chosen interval with the alarm's repeat
     * interval.
     */
    public boolean isItemIdChanged() {
        return frequency != null && (frequency == Frequency.MINUTELY || frequency == Frequency.HOURLY || frequency == Frequency.DAILY)
                &&
                (selectedItemId != getAlarm().getRepeatInterval());
    }

    /**
     * Same case-insensitive, null-as-empty rule as isTextChanged, here between name and the alarm
     * title.
     */
    public boolean isNameChanged() {
        String title = getAlarm().getTitle();
        return (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(title) && !name.equalsIgnoreCase(title)) ||
                (TextUtils.isEmpty(name) && !TextUtils.isEmpty(title)) ||
                (!TextUtils.isEmpty(name) && TextUtils.isEmpty(title));
    }

    /**
     * Same flow as pickEndDate, but seeded with and writing endTime, which save stores as the
     * alarm's end date.
     */
    public void pickEndTime() {
        final int theme = AlarmScheduler.getInstance().getStyle().getPickerTheme(getContext());
        DateTimePickers.showTimePickerForDate(getContext(), theme, endTime, new DateTimePickers.CalendarCallback() {
            @Override
            public void onCalendarSet(Calendar calendar) {
                DateTimePickers.clearSeconds(calendar);

                endTime = calendar.getTime();
                updateDateTimeTexts();
            }
        });
    }
}
