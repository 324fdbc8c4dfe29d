/*
 * A switch whose text shows the auto-backup label and the chosen backup interval, and which passes
 * interval choices on to a listener. A click asks a MenuPopulator to populate a menu for this view
 * with the shared callback. The callback's checked-change goes to listener.onChanging. Its
 * selection-change first relabels and rechecks the switch, then goes to listener.onChanged.
 * setBackupStates gives the callback its items, and init starts the flow.
 */
package com.fenlavo.backup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import app.backup2.LabelRes;
import app.backup3.BackupInterval;
import app.menu.MenuPopulator;
import app.menu.SelectableMenuHandler;
import media.StringUtils;

public class AutoBackupView extends SwitchCompat {

    protected final MenuPopulator controller = new MenuPopulator();
    protected AutoBackupListener listener;

    /**
     * Bridges the menu handler to this view. A checked change is only forwarded, while a selection
     * change also updates what the switch shows.
     */
    protected final SelectableMenuHandler callback = new SelectableMenuHandler() {
        @Override
        public void onCheckedChanged(boolean checked, BackupInterval item) {
            notifyChanging(checked, item);
        }

        @Override
        public void onSelectionChanged(boolean checked, BackupInterval item) {
            notifyChanged(checked, item);
        }
    };

    protected final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            controller.populate(AutoBackupView.this, callback);
        }
    };

    public AutoBackupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until init runs, no click listener is set, so tapping the switch opens nothing. The callback
     * is asked to report its selection before the click handler is installed.
     */
    public void init() {
        callback.reportSelection();
        setOnClickListener(clickListener);
    }

    protected void notifyChanging(boolean checked, BackupInterval item) {
        if (listener != null) {
            listener.onChanging(checked, item);
        }
    }

    /**
     * The text becomes the auto-backup label, a line break, then the item's label. item must be
     * non-null, because getLabel is called without a check. The switch state is set before the
     * listener hears of the change.
     */
    protected void notifyChanged(boolean checked, BackupInterval item) {
        setText(StringUtils.getString(LabelRes.autoBackup) + "\n" + item.getLabel());
        setChecked(checked);
        if (listener != null) {
            listener.onChanged(checked, item);
        }
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public AutoBackupView setBackupStates(SparseArray<BackupInterval> items) {
        callback.setItems(items);
        return this;
    }

    public AutoBackupView setListener(AutoBackupListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AutoBackupListener {
        void onChanged(boolean checked, BackupInterval item);

        void onChanging(boolean checked, BackupInterval item);
    }

}
