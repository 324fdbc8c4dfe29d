/*
 * Shows a full-screen help panel that displays either the plants section or the task section, and
 * holds the activity's orientation while it is open. The constructor pins the orientation,
 * inflates the layout and wires the close button. The close button and the back press both return
 * the activity to SCREEN_ORIENTATION_SENSOR before dismissing.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.AnimationHelper;

import com.lorsalin.Dewdrop.R;

@SuppressLint({"NewApi", "MissingInflatedId"})
public class HelpDialog extends Dialog {
    Activity activity;

    public HelpDialog(Activity activity, int helpType) {
        super(activity, R.style.ImageView);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
        // Pins the activity to the sensor variant of its current orientation. It can then flip
        // between the two landscape sides or the two portrait sides, but cannot switch between
        // landscape and portrait while help is shown.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.help_view_dialog);

        LinearLayout help_plants_id = findViewById(R.id.plants_help);
        LinearLayout help_task_id = findViewById(R.id.task_help);
        // Values of helpType other than 0 and 1 leave both sections as the layout inflates them.
        switch (helpType){
            case 0:
                help_plants_id.setVisibility(View.VISIBLE);
                help_task_id.setVisibility(View.GONE);
                break;
            case 1:
                help_plants_id.setVisibility(View.GONE);
                help_task_id.setVisibility(View.VISIBLE);
                break;
        }
        RelativeLayout about_dialog_id = findViewById(R.id.about_dialog);
        new AnimationHelper().pulse(about_dialog_id);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialog.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to the full width and height of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
