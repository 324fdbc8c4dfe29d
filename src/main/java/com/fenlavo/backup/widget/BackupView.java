/*
 * A horizontal row for one backup destination, with a title, a summary, an enable switch and
 * backup and restore buttons. The int mode picks the title and is passed back in every listener
 * call, so one listener can serve several rows. The switch gates the buttons: while it is off they
 * are disabled and drawn at half opacity. setToggled changes the switch without firing onToggled.
 * It does this by detaching the change listener, setting the value, and then attaching it again.
 */
package com.fenlavo.backup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.backup2.BackupIconIds;
import backupkit.BackupIds;
import app.backup2.LabelRes;

public class BackupView extends LinearLayout {

    private BackupListener listener;

    private SwitchCompat enableSwitch;
    private TextView titleView;
    private TextView summaryView;

    private Button backupButton;
    private Button restoreButton;

    /**
     * The destination code last given to setMode. Listener calls made before setMode receive 0.
     */
    private int mode;

    public BackupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews runs inside the constructor, so every child view and handler exists once
        // construction finishes.
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), BackupIconIds.backupIcon, this);

        titleView = findViewById(BackupIds.title);
        summaryView = findViewById(BackupIds.summary);

        backupButton = findViewById(BackupIds.backupButton);
        restoreButton = findViewById(BackupIds.restoreButton);

        enableSwitch = findViewById(BackupIds.enableSwitch);
        // The buttons first follow the switch's inflated state. The setToggled(false) call at the
        // end of this method then turns them off.
        setViewsEnabled(enableSwitch.isChecked());

        backupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackup(mode);
                }
            }
        });

        restoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRestore(mode);
                }
            }
        });

        setToggled(false);
    }

    /**
     * Enabled buttons are drawn at alpha 1, disabled ones at alpha 0.5.
     */
    private void setViewsEnabled(boolean enable) {
        backupButton.setEnabled(enable);
        restoreButton.setEnabled(enable);

        if (enable) {
            backupButton.setAlpha(1f);
            restoreButton.setAlpha(1f);
        } else {
            backupButton.setAlpha(0.5f);
            restoreButton.setAlpha(0.5f);
        }
    }

    /**
     * Only modes 4, 3 and 2 set a title, using the drive, dropbox and local labels. Any other
     * value keeps the previous title but is still stored and reported to the listener.
     */
    public BackupView setMode(int mode) {
        this.mode = mode;

        switch (mode) {
            case 4:
                titleView.setText(LabelRes.driveTitle);
                break;

            case 3:
                titleView.setText(LabelRes.dropboxTitle);
                break;

            case 2:
                titleView.setText(LabelRes.localTitle);
                break;
        }

        return this;
    }

    /**
     * The listener is removed first, so this programmatic setChecked does not call onToggled. For
     * example, setToggled(true) enables the buttons silently, and only a later user flip calls
     * onToggled(false, mode).
     */
    public BackupView setToggled(boolean toggle) {
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(toggle);
        setViewsEnabled(toggle);

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setViewsEnabled(isChecked);
                if (listener != null) {
                    listener.onToggled(isChecked, mode);
                }
            }
        });

        return this;
    }

    public BackupView setSummary(String summary) {
        summaryView.setText(summary);
        return this;
    }

    public BackupView setListener(BackupListener listener) {
        this.listener = listener;
        return this;
    }

    public interface BackupListener {
        void onToggled(boolean toggle, int mode);

        void onBackup(int mode);

        void onRestore(int mode);
    }

}
