/*
 * Runs one ad video through a single MediaPlayer. start creates the player, registers this object
 * for all five of its callbacks, reports loading and prepares in the background. onPrepared marks
 * the player prepared, ends loading, starts playback and tells the ad. Buffering info turns
 * loading on and off, and completion or an error hands over to the attached view's end page. The
 * prepared flag gates the size queries, pause and resume, and release clears it along with the
 * listener and view.
 */
package com.telvaria.sdk.core;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * Plays the cached creative of one ad with Android's MediaPlayer, on the thread that starts it.
 * The MediaPlayerListener hears when it is loading (preparing or buffering) and when that is over;
 * the ad hears when playback starts and when it is watched to its end; the player view gets the
 * video's size and the end of playback, watched or failed.
 */
public class VideoMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface MediaPlayerListener {
        void loadStart();

        void loadEnd();
    }

    /**
     * Package-private because VideoPlayerView.setup reads it to bind its call-to-action button.
     */
    final BaseVideoAd ad;
    private final String path;
    private MediaPlayer mediaPlayer;
    private MediaPlayerListener listener;
    private VideoPlayerView view;
    private Surface surface;
    /**
     * True from onPrepared until release; while false, the size getters return 0 and pause and
     * resume do nothing.
     */
    private boolean prepared;
    /**
     * Set only when pause actually stopped a playing video, so resume never restarts a video that
     * has already completed.
     */
    private boolean paused;

    VideoMediaPlayer(BaseVideoAd ad, String path) {
        this.ad = ad;
        this.path = path;
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    void attach(VideoPlayerView view) {
        this.view = view;
    }

    void start() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // The surface may still be null here; setSurface passes the real one on once the view's
        // texture is available.
        mediaPlayer.setSurface(surface);
        // Signalled before the data source is set, so a failure below still gets its matching
        // loadEnd through onError.
        loading(true);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // An unreadable file takes the same path as a player error: loading ends and the end
            // page shows, but the ad is never told playback completed.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loading(false);
        mp.start();
        ad.onPlaybackStarted();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            loading(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
        }
        // False leaves the info unhandled; only the two buffering codes change the loading state.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The view is null before attach and after release.
        if (view != null) {
            view.fit();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ad.onPlaybackCompleted();
        if (view != null) {
            view.showEndPage();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loading(false);
        if (view != null) {
            view.showEndPage();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion, and ad.onPlaybackCompleted is not reached on failure.
        return true;
    }

    private void loading(boolean started) {
        if (listener != null) {
            if (started) {
                listener.loadStart();
            } else {
                listener.loadEnd();
            }
        }
    }

    /**
     * Stored so that a surface given before start is used by the new player; null detaches the
     * player when the texture goes away.
     */
    void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    int getVideoWidth() {
        // VideoPlayerView.fit treats 0 as nothing to size yet and waits for onVideoSizeChanged.
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    void resume() {
        if (prepared && paused) {
            paused = false;
            mediaPlayer.start();
        }
    }

    /**
     * Once prepared is false, the getters return 0 and pause and resume become no-ops, which
     * matters because mediaPlayer is now null.
     */
    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        listener = null;
        view = null;
    }
}
