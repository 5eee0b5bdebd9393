/*
 * Loads, caches and plays one placement's video ad from the Etap network. A successful load goes
 * to cache, which downloads the first ad's video on the SDK executor. Back on the main thread,
 * cache stores the ad, builds a VideoMediaPlayer over the file and sets playable. A playback runs
 * from start to destroy, with onPlaybackStarted and onPlaybackCompleted notifying listeners in
 * between. The watched and clicked flags gathered along the way become the AdResult that destroy
 * hands to onAdEnd.
 */
package com.telvaria.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.etap.Ad;
import com.etap.AdError;
import com.etap.EtapAdType;
import com.etap.EtapBuild;
import com.etap.EtapLib;
import com.etap.EtapNative;
import com.etap.IAdListener;
import com.telvaria.sdk.AdRequest;
import com.telvaria.sdk.AdResult;
import com.telvaria.sdk.VideoActivity;
import com.telvaria.sdk.ZzVideoAd;
import com.telvaria.sdk.ZzVideoAdListener;
import com.telvaria.sdk.core.util.SdkInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video ad of one placement, kept for the life of the process. load asks the Etap network for
 * a video ad, caches its creative and reports it playable; playAd plays it in VideoActivity, and
 * destroy, when that ends, reports the outcome and leaves the ad ready for its next load.
 * Listeners are called on the main thread.
 */
public class BaseVideoAd implements ZzVideoAd {
    private final Context context;
    private final String placementId;
    /**
     * Copy-on-write, so listeners can be added or removed, even from inside a callback, while the
     * list is being walked.
     */
    private final List<ZzVideoAdListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the main thread and read through isAdPlayable without locking.
     */
    private volatile boolean playable;
    private String sud;
    private EtapNative etapNative;
    private Ad ad;
    private VideoMediaPlayer mediaPlayer;
    /**
     * Outcome flags of the current playback, reset by start. clicked is set by the load's Etap
     * listener.
     */
    private boolean watched;
    private boolean clicked;

    public BaseVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public boolean isAdPlayable() {
        return playable;
    }

    @Override
    public void load() {
        load(new AdRequest.Builder().build());
    }

    @Override
    public void load(AdRequest request) {
        // Each load builds a new Etap listener. Its callbacks touch the listener list and clicked
        // directly, on whatever thread EtapLib uses.
        EtapLib.load(new EtapBuild.Builder(context, placementId, EtapAdType.VIDEO.getType(), new IAdListener() {
            @Override
            public void onAdLoadFinish(Object loaded) {
                cache((EtapNative) loaded);
            }

            @Override
            public void onAdError(AdError error) {
                for (ZzVideoAdListener listener : listeners) {
                    listener.onAdError(error);
                }
            }

            @Override
            public void onAdClicked() {
                // The click is kept for the AdResult of the playback, and start clears it.
                clicked = true;
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdShowed() {
            }
        }).setLoadFrom(request.getLoadFrom()).build());
    }

    /** Downloads the ad's video into the cache folder, then makes the ad playable. */
    private void cache(final EtapNative loaded) {
        // Only the first ad of the answer, and that ad's first video creative, are used.
        final Ad first = loaded.getAds().get(0);
        SdkInitializer.getInstance().getExecutor().execute(() -> {
            // One file per placement, named by the hex of placementId's hash code: a hash of 255
            // gives "ff.mp4" and -1 gives "ffffffff.mp4". Each load overwrites the previous video.
            File file = new File(SdkInitializer.getInstance().getCacheDir(), Integer.toHexString(placementId.hashCode()) + ".mp4");
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(first.getCreatives(Ad.AD_CREATIVE_VIDEO).get(0)).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // The error is posted to the main thread, and fields and playable from any earlier
                // load are left as they were.
                mainHandler.post(() -> {
                    for (ZzVideoAdListener listener : listeners) {
                        listener.onAdError(new AdError(2, "creative not cached: " + e.getMessage()));
                    }
                });
                return;
            }
            // Fields are set on the main thread with playable last, so a listener hearing
            // onAdPlayable finds the player ready.
            mainHandler.post(() -> {
                etapNative = loaded;
                ad = first;
                mediaPlayer = new VideoMediaPlayer(this, file.getPath());
                playable = true;
                for (ZzVideoAdListener listener : listeners) {
                    listener.onAdPlayable();
                }
            });
        });
    }

    @Override
    public void setSUD(String sud) {
        this.sud = sud;
    }

    /** Plays the ad in VideoActivity, in the orientation the screen has now. */
    @Override
    public void playAd(Context context) {
        // The same orientation is sent as both the video and the end orientation.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity.
        int orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? VideoActivity.ORIENTATION_LANDSCAPE : VideoActivity.ORIENTATION_PORTRAIT;
        context.startActivity(new Intent(context, VideoActivity.class)
                .putExtra(VideoActivity.PARAMS_PLACEMENT_ID, placementId)
                .putExtra(VideoActivity.PARAMS_VIDEO_ORIENTATION, orientation)
                .putExtra(VideoActivity.PARAMS_END_ORIENTATION, orientation)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public VideoMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Starts a playback of the cached video. */
    public void start() {
        watched = false;
        clicked = false;
        // Needs a cached video: mediaPlayer is null before the first successful cache and after
        // destroy.
        mediaPlayer.start();
    }

    void onPlaybackStarted() {
        for (ZzVideoAdListener listener : listeners) {
            listener.onAdStart();
        }
    }

    /** Watched to the end: the reward is earned. */
    void onPlaybackCompleted() {
        watched = true;
        for (ZzVideoAdListener listener : listeners) {
            // Reward type and amount are fixed at "video" and "1" for every placement.
            listener.onReward(placementId, "video", "1");
        }
    }

    /** The end page's call to action, whose taps the Etap network reports. */
    void bindCallToAction(Button button) {
        // Needs a loaded ad, because ad and etapNative stay null until cache has succeeded.
        button.setText(ad.getAdCallToAction());
        etapNative.registerView(button, ad);
    }

    /** Ends the playback, once: reports its outcome and releases the player. */
    public void destroy() {
        // The null check makes any later call a no-op, so onAdEnd fires once per playback.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playable = false;
        // Example: a video watched to the end with no tap gives AdResult(true, false).
        AdResult result = new AdResult(watched, clicked);
        for (ZzVideoAdListener listener : listeners) {
            listener.onAdEnd(result);
        }
    }

    @Override
    public void setListener(ZzVideoAdListener listener) {
        // Replaces every registered listener with this one.
        listeners.clear();
        listeners.add(listener);
    }

    @Override
    public void addListener(ZzVideoAdListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ZzVideoAdListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearListener() {
        listeners.clear();
    }
}
