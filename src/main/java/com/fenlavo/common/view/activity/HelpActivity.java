/*
 * Shows a help screen that plays a video. On creation it binds views, sizes the video frame and
 * observes a HelpViewModel; the first video item sets the title and starts videoTask downloading
 * it. The buy button hands videoTask and videoCallback to the billing service, and that callback
 * then drives the UI. It shows progress while fetching, hides it and plays the returned file path
 * on success, and restores the controls with an error otherwise. When playback completes or fails
 * the screen returns to its idle state, and onDestroy detaches the callback from videoTask.
 */
package com.fenlavo.common.view.activity;

import app.activity.BaseActivity;
import app.util.ColorUtils;
import app.util.ViewAnimations;
import app.util.ViewUtils;
import app.video.VideoInfo;
import app.video.VideoTask;
import media.CollectionUtils;
import media.StringUtils;
import callback.ResultCallback;
import app.core.ServiceLocator;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.fenlavo.common.view.viewmodel.HelpViewModel;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    protected TextView titleView;
    protected FrameLayout videoContainer;
    protected VideoView videoView;
    protected Button buyButton;
    protected ProgressBar progressBar;
    protected TextView progressText;
    /**
     * One task per screen; it holds the video download and the callback registration, which is why
     * onDestroy removes videoCallback from it.
     */
    protected final VideoTask videoTask = new VideoTask();

    @Override
    protected void observeViewModel() {
        // not required
    }

    /**
     * Returns the screen to its idle state after playback: stops the player, shows the title and
     * buy button again and hides any progress indicator.
     */
    protected void resetVideo() {
        videoView.stopPlayback();
        setControlsVisible(true);
        setProgressVisible(false);
    }

    protected void playVideo(String filePath) {
        try {
            // A null or empty path is ignored and leaves the screen as it is; any failure while
            // setting the source is swallowed by the catch below.
            if (TextUtils.isEmpty(filePath))
                return;
            // Point to Url of video which you want to play
            videoView.requestFocus();
            Uri uri = Uri.parse(filePath);
            videoView.setVideoURI(uri);
            // Playback starts only once the player is prepared, which is also when the progress
            // indicator fades out.
            videoView.setOnPreparedListener((MediaPlayer mp) -> {
                setProgressVisible(false);
                videoView.start();
            });
        } catch (Throwable ignored) {
        }
    }

    protected void observeHelpInfo() {
        HelpViewModel viewModel = new ViewModelProvider(this).get(HelpViewModel.class);
        getLifecycle().addObserver(viewModel);
        // Only the first item of the list is used; a null or empty list goes to
        // videoCallback.onError, which restores the controls and shows the error.
        viewModel.getVideos().observe(this, video -> {
            VideoInfo.VideoItem first = CollectionUtils.getOrNull(video, 0);
            if (first != null) {
                StringUtils.setText(titleView, first.getLabel().toString());
                videoTask.download(getApplicationContext(), first);
            } else {
                videoCallback.onError(new Exception("Video is temporary unavailable"));
            }
        });
    }

    protected void setupVideoListeners() {
        adjustVideoSize();
        videoView.setOnCompletionListener(mp -> resetVideo());
        // An IO error in extra deletes the stored video through videoTask; returning false leaves
        // the error unhandled, so VideoView also calls the completion listener, which resets the
        // screen.
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                videoTask.deleteVideo(getApplicationContext());
            }
            return false;
        });
    }

    protected void adjustVideoSize() {
        final int statusBarHeight = ViewUtils.getStatusBarHeight();
        final int[] screenSize = ViewUtils.getScreenSize(ServiceLocator.getInstance().getContext());
        final Drawable drawable = ContextCompat.getDrawable(this, Drawables.videoFrame); // video bg
        final int drawableHeight = drawable.getIntrinsicHeight();
        final int drawableWidth = drawable.getIntrinsicWidth();
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
        // Height is the screen height less twice the status bar height, and width keeps the frame
        // drawable's aspect ratio. For example, screen height 1920 with a status bar of 60 gives
        // 1800, and a 600x900 drawable gives width 1800*600/900 = 1200.
        param.height = screenSize[1] - (2 * statusBarHeight);
        param.width = (int) (param.height * ((float) drawableWidth / drawableHeight));
        // padding of the video frame, scaled from the drawable's own size
        float left = 30, top = 60, right = 30, bottom = 72;
        // Each inset is scaled from drawable size to container size; with the numbers above, left
        // = 1200*30/600 = 60, top = 1800*60/900 = 120 and bottom = 1800*72/900 = 144.
        videoContainer.setPadding((int) (param.width * left / drawableWidth), (int) (param.height * top / drawableHeight), (int) (param.width * right / drawableWidth), (int) (param.height * bottom / drawableHeight));
    }

    protected void initViews() {
        titleView = findViewById(Ids.title);
        videoContainer = findViewById(Ids.videoContainer);
        videoView = findViewById(Ids.videoView);
        buyButton = findViewById(Ids.buyButton);
        buyButton.setOnClickListener(this);
        progressBar = findViewById(Ids.progressBar);
        // Tints the indeterminate spinner by multiplying its drawable with the progress colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.getColor(Colors.progress), PorterDuff.Mode.MULTIPLY);
        progressText = findViewById(Ids.progressText);
        ImageButton closeButton = findViewById(Ids.closeButton);
        closeButton.setOnClickListener(this);
    }

    protected void setControlsVisible(boolean visible) {
        ViewUtils.setVisible(titleView, visible);
        ViewUtils.setVisible(buyButton, visible);
        // The black background covers the video surface while the controls show; it turns
        // transparent while they are hidden, so playing frames are visible.
        videoView.setBackgroundColor(visible ? Color.BLACK : Color.TRANSPARENT);
    }

    protected void setProgressVisible(boolean visible) {
        if (visible) {
            ViewAnimations.fadeIn(progressText);
            ViewAnimations.fadeIn(progressBar);
        } else {
            ViewAnimations.fadeOut(progressText);
            ViewAnimations.fadeOut(progressBar);
        }
    }

    protected void purchase() {
        // A video with no file name or no URL can't be fetched; the screen says it is unavailable.
        if (!ServiceLocator.getInstance().billing().start(videoTask, videoCallback)) {
            // When start returns false, onUnavailable shows the error without changing progress or
            // control visibility.
            videoCallback.onUnavailable();
        }
    }

    //
    // Callbacks
    //

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.buyButton) {
            purchase();
        } else if (v.getId() == Ids.closeButton) {
            finish();
        }
    }

    /**
     * Receives download and purchase events; it is handed to billing in purchase and detached from
     * videoTask in onDestroy.
     */
    protected final ResultCallback<String> videoCallback = new ResultCallback<String>() {
        @Override
        public void onUnavailable() {
            showError(new Exception("Video is temporary unavailable"));
        }

        @Override
        public void onError(Throwable throwable) {
            setProgressVisible(false);
            setControlsVisible(true);
            showError(throwable);
        }

        @Override
        public void onProgress(long maxBytes, long currentBytes) {
            // A zero or negative total is skipped, which avoids dividing by zero. For example, 512
            // of 2048 bytes formats as 25.00%.
            if (maxBytes > 0) {
                final String message = String.format("%.2f%s", (double) (currentBytes * 100) / maxBytes, "%");
                // The text is set through runOnUiThread, so the view is updated on the UI thread
                // whichever thread reports progress.
                runOnUiThread(() -> updateProgressText(message));
            }
        }

        private void updateProgressText(String message) {
            progressText.setText(message);
        }

        @Override
        public void onStart() {
            // When the download begins, the controls hide and the percentage spinner fades in.
            setProgressVisible(true);
            setControlsVisible(false);
        }

        @Override
        public void onResult(String result) {
            setProgressVisible(false);
            playVideo(result);
        }
    };

    //
    // Lifecycle
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityHelp);
        // Views must be bound before setupVideoListeners reads videoContainer and videoView; the
        // visibility calls run last so the screen starts idle.
        initViews();
        setupVideoListeners();
        observeHelpInfo();
        setControlsVisible(true);
        setProgressVisible(false);
    }

    @Override
    protected void onDestroy() {
        // Detaching first stops a running task from calling back into the views of a finished
        // screen.
        videoTask.removeCallback(videoCallback);
        super.onDestroy();
    }
}
