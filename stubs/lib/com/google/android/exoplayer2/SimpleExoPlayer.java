package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArraySet;

/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (r2.2 API shape), which is not served here: only the
 * members the app calls. It decodes and renders nothing: a prepared source buffers, turns ready
 * on the next loop of the creating thread and then plays on a clock (SystemClock.uptimeMillis)
 * for ExtractorMediaSource.nominalDurationMs, ending with STATE_ENDED. Seeks, pauses and the
 * position work on that clock; listeners hear state changes on the creating thread.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /**
     * onVideoSizeChanged is never called in this stub, unlike ExoPlayer, which reports the decoded
     * video size.
     */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<EventListener>();
    private VideoListener videoListener;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    private long positionMs;
    private long playingSinceMs = -1;
    private float volume = 1f;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            synchronized (SimpleExoPlayer.this) {
                positionMs = durationMs;
                playingSinceMs = -1;
            }
            setState(STATE_ENDED);
        }
    };

    /**
     * Every argument is ignored here, whereas ExoPlayer builds its renderers, track selection and
     * load control from them.
     */
    protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl,
                              DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode,
                              long allowedVideoJoiningTimeMs) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (surface != null && state == STATE_READY && videoListener != null) {
            videoListener.onRenderedFirstFrame();
        }
    }

    public void clearVideoSurface() {
        surface = null;
    }

    public void setVolume(float volume) {
        // The value is only stored: no audio is rendered, so the volume changes nothing here.
        this.volume = volume;
    }

    public void prepare(MediaSource mediaSource) {
        // Any other kind of source gets duration 0, so with playWhenReady set it ends as soon as
        // it turns ready; ExoPlayer reports an unknown length as C.TIME_UNSET instead.
        durationMs = mediaSource instanceof ExtractorMediaSource ? ExtractorMediaSource.nominalDurationMs : 0;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_READY);
                setVideoSurface(surface);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        this.playWhenReady = playWhenReady;
        startClock();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        stopClock();
        synchronized (this) {
            this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        }
        if (state == STATE_ENDED && positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            startClock();
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    public long getDuration() {
        return durationMs;
    }

    public synchronized long getCurrentPosition() {
        if (playingSinceMs < 0) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSinceMs);
    }

    public int getBufferedPercentage() {
        // Only 0 or 100 here, where ExoPlayer reports how much of the media has actually loaded.
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        stopClock();
        state = STATE_IDLE;
    }

    private void setState(int state) {
        stopClock();
        this.state = state;
        startClock();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private synchronized void stopClock() {
        positionMs = getCurrentPosition();
        playingSinceMs = -1;
    }

    /**
     * Runs the clock only while ready and wanted to play, and schedules the end of the media.
     */
    private void startClock() {
        handler.removeCallbacks(endTask);
        if (playWhenReady && state == STATE_READY) {
            synchronized (this) {
                playingSinceMs = SystemClock.uptimeMillis();
            }
            handler.postDelayed(endTask, Math.max(0, durationMs - positionMs));
        }
    }
}
