/*
 * Displays one VideoMediaPlayer and its end page, and drives them both. setup attaches this view
 * to the player, passes on whatever surface exists, binds the ad's call to action and lays out for
 * the video orientation. The TextureView callbacks create and release a Surface and forward it to
 * the player, so setup and texture availability may happen in either order. The player calls fit
 * when the video size is known and showEndPage when playback ends or fails. pause, resume and
 * release forward to the player and need setup to have run.
 */
package com.telvaria.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Shows the video on a TextureView kept to the video's shape, and once playback is over an end page
 * with the ad's call to action and a close button. The close button is the only way out of
 * VideoActivity: it finishes the activity given to setup.
 */
public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public interface PlayerViewListener {
        void onShowEndPage();
    }

    private final TextureView textureView;
    private final LinearLayout endPage;
    private final Button callToAction;
    private PlayerViewListener listener;
    private VideoMediaPlayer player;
    private Activity activity;
    /**
     * An ActivityInfo screen-orientation value that is requested from the activity when the end
     * page appears.
     */
    private int endOrientation;
    /**
     * Kept so that setup can pass on a surface that became available before the player was set.
     */
    private Surface surface;

    public VideoPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        endPage = new LinearLayout(context);
        endPage.setGravity(Gravity.CENTER);
        endPage.setBackgroundColor(0xFF263238);
        // Hidden until playback ends; added after the texture view, so it draws on top of it in
        // this FrameLayout.
        endPage.setVisibility(GONE);
        callToAction = new Button(context);
        Button close = new Button(context);
        close.setText("Close");
        // activity is set in setup, and the end page only becomes visible through showEndPage,
        // which also needs it.
        close.setOnClickListener(v -> activity.finish());
        endPage.addView(callToAction);
        endPage.addView(close);
        addView(endPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerViewListener(PlayerViewListener listener) {
        this.listener = listener;
    }

    public void setup(int videoOrientation, int endOrientation, VideoMediaPlayer player, Activity activity) {
        this.endOrientation = endOrientation;
        this.player = player;
        this.activity = activity;
        player.attach(this);
        // May be null if the texture is not ready yet; onSurfaceTextureAvailable delivers it
        // later.
        player.setSurface(surface);
        player.ad.bindCallToAction(callToAction);
        applyOrientation(videoOrientation);
    }

    /** Shows the end page in the end orientation, on the UI thread. */
    void showEndPage() {
        activity.runOnUiThread(() -> {
            textureView.setVisibility(GONE);
            endPage.setVisibility(VISIBLE);
            // Both the requested orientation and the end page's own layout change, because
            // applyOrientation only arranges the buttons and refits the video.
            activity.setRequestedOrientation(endOrientation);
            applyOrientation(endOrientation);
            if (listener != null) {
                listener.onShowEndPage();
            }
        });
    }

    /** Lays the end page out for the orientation, and the video to the new size. */
    public void applyOrientation(int orientation) {
        // Any value other than portrait, including landscape and reverse landscape, puts the
        // buttons in a row.
        endPage.setOrientation(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Posted so that fit runs after the layout pass, when the view has its new size.
        post(this::fit);
    }

    /** Sizes the video as large as fits with its own shape. */
    void fit() {
        int width = player == null ? 0 : player.getVideoWidth();
        int height = player == null ? 0 : player.getVideoHeight();
        // Waits until the video is prepared and the view has been laid out; later calls from
        // onVideoSizeChanged and onSizeChanged retry the fit.
        if (width == 0 || height == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 1280x720 video give min(0.84375, 2.667) = 0.84375, so
        // the video is 1080x607, centred.
        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        textureView.setLayoutParams(new LayoutParams((int) (width * scale), (int) (height * scale), Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::fit);
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void release() {
        player.release();
        // Stops texture callbacks from reaching this view once the player is gone.
        textureView.setSurfaceTextureListener(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Passed to the player only if setup has run; otherwise setup passes it on later.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached before the surface it draws to is released.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // True lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
