/*
 * Lets controls act on playback without holding the player; seekTo takes milliseconds and errors
 * arrive as a message string.
 */
package com.solriren.b2b.callback;

/**
 * Implemented by the lesson screen that hosts a VideoPlayer: the player's controls and
 * LearningManagerService's cue-end pause go through it, and it hears the playback state.
 */
public interface PlayerController {

    void play();

    void pause();

    void seekTo(int ms);

    void onPlaybackStateChanged(int exoState);

    void onPlayerError(String message);
}
