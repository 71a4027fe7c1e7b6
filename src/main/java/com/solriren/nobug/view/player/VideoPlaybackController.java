/*
 * Wraps SimpleExoPlayer so the surface and the play state survive going to the background.
 * setSurface always records the surface but applies it only in the foreground.
 * setBackgrounded(true) saves playWhenReady, pauses and detaches the surface, and
 * setBackgrounded(false) reattaches the stored surface and restores the saved play state.
 */
package com.solriren.nobug.view.player;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * The VideoPlayer's player: keeps the surface it was given, and drops it and pauses while the
 * screen is in the background, restoring both when it comes back.
 */
public class VideoPlaybackController extends SimpleExoPlayer {

	/**
	 * Listener for video size changes and the first rendered frame, extending
	 * SimpleExoPlayer.VideoListener.
	 */
	public interface PlaybackListener extends SimpleExoPlayer.VideoListener {
		void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

		void onRenderedFirstFrame();
	}

	private Surface surface;
	private boolean backgrounded;
	private boolean playWhenForegrounded;

	public VideoPlaybackController(Context context, TrackSelector trackSelector, LoadControl loadControl,
			DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode, long allowedVideoJoiningTimeMs) {
		super(context, trackSelector, loadControl, drmSessionManager, extensionRendererMode, allowedVideoJoiningTimeMs);
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
		if (!backgrounded) {
			setVideoSurface(surface);
		}
	}

	public void clearSurface() {
		surface = null;
		clearVideoSurface();
	}

	public void setBackgrounded(boolean backgrounded) {
		// Repeated calls with the same value return early; otherwise a second backgrounding would
		// save the already paused state as false.
		if (this.backgrounded == backgrounded) {
			return;
		}
		this.backgrounded = backgrounded;
		if (backgrounded) {
			playWhenForegrounded = getPlayWhenReady();
			setPlayWhenReady(false);
			clearVideoSurface();
		} else {
			// If clearSurface ran while backgrounded, the stored surface is null and null is what
			// gets passed here.
			setVideoSurface(surface);
			setPlayWhenReady(playWhenForegrounded);
		}
	}
}
