package com.telvaria.sdk.core.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.telvaria.sdk.core.VideoPlayerView;

/**
 * Content of VideoActivity: the player view over the whole screen, and a progress bar in its
 * centre, hidden until the video loads.
 */
public class PlayerContentView extends FrameLayout {
    private final VideoPlayerView playerView;
    private final ProgressBar progressBar;

    public PlayerContentView(Context context) {
        super(context);
        playerView = new VideoPlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public VideoPlayerView getPlayerView() {
        return playerView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
