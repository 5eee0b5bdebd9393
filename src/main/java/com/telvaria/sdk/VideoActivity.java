/*
 * Full-screen activity that plays the video ad cached for the placement id in its intent. onCreate
 * reads and clamps the orientation extras and builds a PlayerContentView. initView then wires the
 * shared media player and player view to this activity and starts the ad. An orientation sensor
 * listener re-requests the screen orientation and tells the player view. The player view is paused
 * in onPause, resumed once on return, and released along with the ad in onDestroy, while player
 * callbacks toggle the progress bar.
 */
package com.telvaria.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.telvaria.sdk.core.BaseVideoAd;
import com.telvaria.sdk.core.VideoMediaPlayer;
import com.telvaria.sdk.core.VideoPlayerView;
import com.telvaria.sdk.core.util.OrientationSwitcher;
import com.telvaria.sdk.core.view.PlayerContentView;

public class VideoActivity extends Activity implements VideoMediaPlayer.MediaPlayerListener, VideoPlayerView.PlayerViewListener {

    private static final String TAG = "VideoActivity";

    public static final String PARAMS_PLACEMENT_ID = "placementId";
    public static final String PARAMS_VIDEO_ORIENTATION = "video_orientation";
    public static final String PARAMS_END_ORIENTATION = "end_orientation";
    /**
     * These values equal ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) and
     * SCREEN_ORIENTATION_PORTRAIT (1), so onCreate passes them straight to
     * setRequestedOrientation.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    private BaseVideoAd mBaseZzVideoAd;

    VideoPlayerView mZzPlayerView;
    ProgressBar progressBar;

    private VideoMediaPlayer zzMediaPlayer;
    private String placementId;
    /**
     * Both are 0 or 1 once onCreate clamps them; the two are handed to the player view's setup.
     */
    private int mVideoOrientation;
    private int mEndOrientation;
    private OrientationSwitcher screenOrientationSwitcher;
    private PlayerContentView contentView;
    /**
     * isPaused becomes true at the first onPause and is never cleared. restarted allows one resume
     * per pause: resetMediaPlayer sets it and onPause clears it.
     */
    private boolean isPaused = false;
    private boolean restarted = false;

    /**
     * Needs contentView and placementId from onCreate. getInstance returns the BaseVideoAd cached
     * for this placement, the same object the app loaded. Both listeners are attached before setup
     * and start, so player events raised from then on reach this activity.
     */
    private void initView() {
        this.mZzPlayerView = contentView.getPlayerView();
        this.mBaseZzVideoAd = (BaseVideoAd) ZzVideoAdsManager.getInstance(this, placementId);
        this.progressBar = contentView.getProgressBar();
        this.zzMediaPlayer = mBaseZzVideoAd.getMediaPlayer();
        this.zzMediaPlayer.setMediaPlayerListener(this);
        this.mZzPlayerView.setPlayerViewListener(this);
        this.mZzPlayerView.setup(this.mVideoOrientation, this.mEndOrientation, this.zzMediaPlayer, this);
        this.mBaseZzVideoAd.start();
    }

    /**
     * Runs from both onRestart and onResume. Example: onPause sets isPaused true and restarted
     * false; onRestart then resumes the view and sets restarted, so the following onResume returns
     * early and the view resumes once. On first launch isPaused is false, so nothing happens.
     */
    private void resetMediaPlayer() {
        if (!isPaused || restarted) {
            return;
        }
        try {
            if (mZzPlayerView == null || mZzPlayerView == null) {
                return;
            }
            restarted = true;
            this.mZzPlayerView.resume();
            return;
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A non-null bundle means the system recreated the activity; it then finishes instead
            // of rebuilding the player.
            if (savedInstanceState == null) {
                contentView = new PlayerContentView(getApplicationContext());
                setContentView(contentView);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.placementId = getIntent().getStringExtra(PARAMS_PLACEMENT_ID);
                // A missing extra defaults to portrait, and any other value, such as 5, is reset
                // to 1 (portrait).
                this.mVideoOrientation = this.getIntent().getIntExtra(PARAMS_VIDEO_ORIENTATION, ORIENTATION_PORTRAIT);
                if (this.mVideoOrientation != ORIENTATION_LANDSCAPE && this.mVideoOrientation != ORIENTATION_PORTRAIT) {
                    this.mVideoOrientation = ORIENTATION_PORTRAIT;
                }
                this.mEndOrientation = this.getIntent().getIntExtra(PARAMS_END_ORIENTATION, ORIENTATION_PORTRAIT);
                if (this.mEndOrientation != ORIENTATION_LANDSCAPE && this.mEndOrientation != ORIENTATION_PORTRAIT) {
                    this.mEndOrientation = ORIENTATION_PORTRAIT;
                }
                setRequestedOrientation(this.mVideoOrientation);
                initView();
            } else {
                finish();
            }
            // The switcher is built in both branches; its listener acts only when the player view
            // exists and the sensed orientation differs from the requested one.
            this.screenOrientationSwitcher = new OrientationSwitcher(this, SensorManager.SENSOR_DELAY_NORMAL);
            this.screenOrientationSwitcher.setOrientationListener(new OrientationSwitcher.OrientationListener() {
                @Override
                public void onChanged(int newOrientation) {
                    if (getRequestedOrientation() != newOrientation && VideoActivity.this.mZzPlayerView != null) {
                        // Only portrait, landscape and reverse landscape are applied; any other
                        // value is ignored.
                        switch (newOrientation) {
                            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                VideoActivity.this.mZzPlayerView.applyOrientation(newOrientation);
                                break;
                            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                VideoActivity.this.mZzPlayerView.applyOrientation(newOrientation);
                                break;
                            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                VideoActivity.this.mZzPlayerView.applyOrientation(newOrientation);
                                break;
                        }
                    }
                }
            });
            // Enabled only when the sensor can report orientation; otherwise the screen keeps the
            // orientation requested above.
            if (this.screenOrientationSwitcher.canDetectOrientation()) {
                this.screenOrientationSwitcher.enable();
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Sensor callbacks stop and the listener is dropped first, so no orientation change
        // reaches a released view; then the view is released and the ad destroyed. Errors are
        // printed, and super.onDestroy still runs.
        try {

            if (screenOrientationSwitcher != null) {
                if (this.screenOrientationSwitcher.canDetectOrientation()) {
                    this.screenOrientationSwitcher.disable();
                }
                this.screenOrientationSwitcher.setOrientationListener(null);
                this.screenOrientationSwitcher = null;
            }

            if (mZzPlayerView != null && mZzPlayerView != null) {
                this.mZzPlayerView.release();
            }
            if (this.mBaseZzVideoAd != null) {
                this.mBaseZzVideoAd.destroy();
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flags are set before the null check, so resetMediaPlayer sees this pause even
        // without a player view.
        isPaused = true;
        restarted = false;
        try {
            if (mZzPlayerView == null || mZzPlayerView == null) {
                return;
            }
            this.mZzPlayerView.pause();
            return;
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        resetMediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetMediaPlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAMS_PLACEMENT_ID, this.placementId);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while the ad is shown.
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain; SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19,
        // hence the version check.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky fullscreen with hidden navigation.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void loadStart() {
        // Posted to the UI thread so the player can signal from any thread; progressBar is null
        // until initView runs.
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void loadEnd() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onShowEndPage() {
        new StringBuilder("onShowEndPage...:").append(this.mEndOrientation);
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }
}
