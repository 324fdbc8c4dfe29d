/*
 * Splash screen that, on first run, builds the "rostok.db3" database through DatabaseHelper in an
 * AsyncTask while a progress arc and a percentage show, then opens MainActivity after a two-second
 * delay. The "db_exists" preference is written when the load finishes, so later launches go
 * straight to the delayed start. The paused and mainPending flags hold that start back while the
 * activity is paused. onDestroy drops any start still waiting in the handler.
 */
package com.lorsalin.Dewdrop.presentation.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alarm.DatabaseHelper;
import app.billing.AppBase;
import app.core.ServiceLocator;
import app.splash.SplashBaseActivity;
import app.view.TipView;

import com.bumptech.glide.Glide;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.widget.SeekArcPlant;

import media.AppSettings;

public class LoadingActivity extends SplashBaseActivity {

    public SeekArcPlant seekArc;
    private TextView progressText;

    /**
     * paused is set in onPause and cleared in onPostResume. mainPending records that
     * openMainActivity ran while paused and must run again on resume.
     */
    private boolean paused = false;
    private boolean mainPending = false;
    private final Handler handler = new Handler();
    /**
     * Delay in milliseconds before MainActivity starts, used by postDelayed.
     */
    final int splashDelay = 2000; //2 seconds

    /**
     * Adds the splash title at the top left. Its text size in sp and its margins in pixels come
     * from the screen size class; for example, NORMAL gives 35 and 40. A size class outside the
     * four listed keeps 30 and 20.
     */
    private void showSplashText() {
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        int leftMargin = 20;
        int topMargin = 20;
        float textSize = 30;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                textSize = 30;
                leftMargin = 20;
                topMargin = 20;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                textSize = 35;
                leftMargin = 40;
                topMargin = 40;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                textSize = 45;
                leftMargin = 150;
                topMargin = 150;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                textSize = 50;
                leftMargin = 200;
                topMargin = 200;
                break;
        }

        TextView textView = new TipView(this);
        textView.setText(getString(R.string.app_name_splash));
        textView.setTextSize(textSize);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        textView.setLayoutParams(layoutParams);
        ((RelativeLayout) findViewById(R.id.root_layout)).addView(textView);
    }

    private void loadDatabase() {
        // A missing key reads as false, so a fresh install runs the loader.
        if (!AppSettings.getInstance().getPreferences().getBoolean("db_exists", false)) {
            new DatabaseLoader().execute();
        } else openMainActivity();
    }

    public void openMainActivity() {

        showSplashText();

        // MainActivity is scheduled only if the screen is not paused at this moment; otherwise
        // onPostResume calls this again. The delayed runnable finishes this activity so back does
        // not return here.
        mainPending = paused;
        if (!paused) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(LoadingActivity.this, MainActivity.class);
                    LoadingActivity.this.startActivity(mainIntent);
                    LoadingActivity.this.finish();
                }
            }, splashDelay);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        ImageView img = findViewById(R.id.imageSplash);
        Glide.with(this).load(R.drawable.splash).into(img);

        // Runs last, after the layout is set, because both paths use views from it.
        loadDatabase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        paused = false;
        if (mainPending) {
            openMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone (rotated or left) opens nothing; a recreated one posts its own.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs DatabaseHelper off the main thread. The helper gets this object as its
     * ProgressListener, and reportProgress passes current and max through publishProgress to
     * onProgressUpdate on the main thread.
     */
    public class DatabaseLoader extends AsyncTask<Void, Double, Void> implements DatabaseHelper.ProgressListener {

        protected Void doInBackground(Void... params) {
            // Building the helper and closing it at once is the whole load. Settings are refreshed
            // after the helper is closed.
            new DatabaseHelper(ServiceLocator.getInstance().getContext(), "rostok.db3", this).close();
            ServiceLocator.getInstance().<AppBase>getSettings().refresh();
            return null;
        }

        public void reportProgress(double current, double max) {
            publishProgress(new Double[]{current, max});
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressText = findViewById(R.id.progress_text);
            progressText.setVisibility(View.VISIBLE);

            seekArc = findViewById(R.id.seekArc);
            seekArc.setVisibility(View.VISIBLE);
            seekArc.setRoundedEdges(true);
            seekArc.setArcWidth(200);
            seekArc.setProgressWidth(200);
            seekArc.setProgress(0);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            seekArc.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);

            // Written only after the load completes, so a launch that dies mid-load runs the
            // loader again next time.
            AppSettings.getInstance().getPreferences().putBoolean("db_exists", true);

            openMainActivity();
        }

        @Override
        protected void onProgressUpdate(Double... progress) {
            super.onProgressUpdate(progress);
            // The arc takes whole units because intValue truncates: 2.7 of 10.0 shows as 2 of 10,
            // while the text keeps the fraction as 27.00%.
            seekArc.setMax(progress[1].intValue());
            seekArc.setProgress(progress[0].intValue());

            Double d = (progress[0] * 100) / progress[1];
            // String.format uses the default locale, so the decimal separator can be a comma.
            String progressText = String.format("%.2f", d) + "%";
            LoadingActivity.this.progressText.setText(progressText);
        }
    }
}
