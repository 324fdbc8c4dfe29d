/*
 * Splash screen that makes sure the database is set up before opening MainActivity. If the
 * "db_exists" preference is false, DatabaseInitTask builds it on a background thread and shows
 * progress on an arc and percentage text. It then refreshes settings, sets the flag and calls
 * proceedToMain; otherwise proceedToMain runs at once. proceedToMain adds a size-dependent title
 * and posts a delayed start of MainActivity. If the activity is paused, the start is deferred
 * through mainPending until onPostResume. onDestroy drops any pending post.
 */
package com.lorsalin.Dewdrop.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalin.Dewdrop.R;
import app.alarm.DatabaseHelper;
import app.billing.AppBase;
import app.core.ServiceLocator;
import app.view.TipView;
import media.AppSettings;
import app.splash.SplashBaseActivity;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;
import com.lorsalin.Dewdrop.presentation.widget.SeekArcPlant;

public class LoadingActivity extends SplashBaseActivity {
    /**
     * Milliseconds passed to postDelayed before MainActivity is started.
     */
    final int splashDelay = 2000; //2 seconds before main intent starts;
    public SeekArcPlant progressArc;
    private TextView progressText;
    /**
     * Set in onPause and cleared in onPostResume. proceedToMain schedules navigation only while
     * this is false; otherwise onPostResume calls it again.
     */
    private boolean paused = false;
    /**
     * True when proceedToMain ran while paused; onPostResume then calls it again.
     */
    private boolean mainPending = false;
    /**
     * Created with the activity, so posts run on that thread's looper and can be removed together
     * in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        ImageView iv=this.findViewById(R.id.imageSplash);
        Glide.with(this).load(R.drawable.splash).into(iv);
        
        checkDatabaseAndStart();
    }

    private void checkDatabaseAndStart() {
        // The flag is written only in onPostExecute, so an initialization that never completes
        // runs again on the next launch.
        boolean dbExists = AppSettings.getInstance().getPreferences().getBoolean("db_exists", false);
        if (!dbExists) {
            new DatabaseInitTask().execute();
        } else {
            proceedToMain();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        paused = false;
        if (mainPending) proceedToMain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone (rotated or left) opens nothing; a recreated one posts its own.
        handler.removeCallbacksAndMessages(null);
    }

    private void addSplashTitle() {
        int screenLayout = getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits. An undefined size hits the default branch and keeps
        // 30 sp text with 20 px margins.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String app_name = getString(R.string.app_name_splash);


        // Margins are layout pixels, and the text scale is passed to setTextSize in sp. For
        // example, a normal screen gives 35 sp text 40 px from the top-left.
        int margin_left = 20;
        int margin_top = 20;

        float textViewScale = 30;
        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL :
                //small screen
                textViewScale = 30;
                margin_left = 20;
                margin_top = 20;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL :
                //normal screen
                textViewScale = 35;
                margin_left = 40;
                margin_top = 40;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE :
                //large screen
                textViewScale = 45;
                margin_left = 150;
                margin_top = 150;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE :
                //xlarge screen
                textViewScale = 50;
                margin_left = 200;
                margin_top = 200;
                break;
            default :
                break;
        }

        TextView tv = new TipView(this);

        tv.setText(app_name);
        tv.setTextSize(textViewScale);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        //LayoutParams//
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin_left;
        params.topMargin = margin_top;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        //apply LayoutParams to TextView//
        tv.setLayoutParams(params);

        //add TextView to MainLayout//
        RelativeLayout mainLayout = findViewById(R.id.root_layout);
        mainLayout.addView(tv);
    }

    public void proceedToMain() {
        addSplashTitle();

        // If paused at this point, nothing is posted until onPostResume.
        mainPending = paused;
        if (!paused) handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(LoadingActivity.this, MainActivity.class);
                LoadingActivity.this.startActivity(mainIntent);
                LoadingActivity.this.finish();
            }
        }, splashDelay);
    }

    /**
     * Acts as the DatabaseHelper progress listener. reportProgress is called from the background
     * work, and publishProgress moves the values to onProgressUpdate on the UI thread.
     */
    public class DatabaseInitTask extends AsyncTask<Void, Double, Void> implements DatabaseHelper.ProgressListener {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress views are bound here on the UI thread before doInBackground starts, so
            // onProgressUpdate and onPostExecute can use them.
            progressText = findViewById(R.id.progress_text);
            progressText.setVisibility(View.VISIBLE);
            progressArc = findViewById(R.id.seekArc);
            progressArc.setVisibility(View.VISIBLE);
            progressArc.setRoundedEdges(true);
            progressArc.setArcWidth(200);
            progressArc.setProgressWidth(200);
            progressArc.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The helper is given this task as its progress listener and closed straight after
            // construction; only its progress reports are used here.
            DatabaseHelper db = new DatabaseHelper(ServiceLocator.getInstance().getContext(), "rostok.db3", this);
            db.close();

            //initialize settings
            ServiceLocator.getInstance().<AppBase>getSettings().refresh();

            return null;
        }

        public void reportProgress(double init, double target) {
            publishProgress(init, target);
        }

        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // values[0] is the current amount and values[1] the target. The arc's max is reset on
            // each update and both are truncated to int.
            progressArc.setMax(values[1].intValue());
            progressArc.setProgress(values[0].intValue());

            // 250 of 1000 gives "25.00%"; the format follows the default locale, so the decimal
            // separator may differ.
            String progressString = String.format("%.2f", values[0] * 100 / values[1])+"%";
            progressText.setText(progressString);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressArc.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            // The flag is stored before navigating, so the next launch goes straight to
            // proceedToMain.
            AppSettings.getInstance().getPreferences().putBoolean("db_exists", true);
            proceedToMain();
        }
    }
}
