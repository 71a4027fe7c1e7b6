package com.google.android.exoplayer2.trackselection;

/*
 * Stand-in for ExoPlayer 2 (r2.2 API shape), which is not served here: only the members the app
 * calls. The stand-in decodes and renders nothing; see SimpleExoPlayer.
 */
public class DefaultTrackSelector extends TrackSelector {

    /**
     * The factory is ignored, so no adaptive track selection takes place.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
