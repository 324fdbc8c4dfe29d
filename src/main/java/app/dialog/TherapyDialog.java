/*
 * Lists the care advice for each sickness flagged in a plant's sickness string, in a full-screen
 * dialog that holds the activity's orientation until it is closed. The string is turned into one
 * flag per entry of the sickness_name array. The two string arrays are read side by side by index,
 * so health_description must have at least as many entries as sickness_name.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AnimationHelper;
import app.PlantDateUtils;

import com.lorsalin.Dewdrop.R;

import java.util.ArrayList;

@SuppressLint({"NewApi", "MissingInflatedId"})
public class TherapyDialog extends Dialog {
    Activity activity;

    public TherapyDialog(Activity activity, String sicknessString) {
        super(activity, R.style.ImageView);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
        // Pins the sensor variant of the current orientation. The close button and the back press
        // undo this by returning to SCREEN_ORIENTATION_SENSOR.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        String[] sicknessNameString = activity.getResources().getStringArray(R.array.sickness_name);
        String[] helthDescriptionString = activity.getResources().getStringArray(R.array.health_description);

        ArrayList<Boolean> healthList = new PlantDateUtils().parseBooleanList(sicknessString,sicknessNameString.length);

        setContentView(R.layout.therapy_view_dialog);
        RelativeLayout sick_dialog_id = findViewById(R.id.sick_dialog);
        new AnimationHelper().pulse(sick_dialog_id);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TherapyDialog.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                dismiss();
            }
        });
        TextView textview = findViewById(R.id.textview_therapy);
        // The text begins with a line break, so when no sickness is flagged the view shows only
        // that break.
        String spr = "</b><br>";
        for (int i=0;i<sicknessNameString.length;i++){
            // For example, flags [false, true, false] add only the second name in bold, followed
            // by its description and a blank line.
            if (healthList.get(i)){
                spr += "<b>" + sicknessNameString[i] + "</b><br>" + helthDescriptionString[i] + "<br><br>";
            }
        }
        textview.setText(Html.fromHtml(spr), TextView.BufferType.SPANNABLE);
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
        // Makes the dialog cover the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
