/*
 * Binds the video player to the activity lifecycle so it plays only while the screen is visible.
 * Above API 23 the player resumes in onStart and is backgrounded in onStop; at 23 or below this
 * happens in onResume and onPause instead. resumePlayer prepares a new player when none exists and
 * otherwise un-backgrounds it, while pausePlayer pauses the audio player and backgrounds the video
 * player.
 */
package com.solriren.b2b.activity.learning;

import com.google.android.exoplayer2.util.Util;

public class NewLearningActivity extends BaseLearningActivity {
    @Override
    protected void onStart() {
        super.onStart();
        if (videoPlayer != null && Util.SDK_INT > 23) {
            resumePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (Util.SDK_INT > 23) {
            pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On any API level, a missing player is prepared here as well, so a player that was never
        // created is built once the screen is resumed.
        if (videoPlayer != null && (Util.SDK_INT <= 23 || videoPlayer.getPlayer() == null)) {
            resumePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Util.SDK_INT <= 23) {
            pausePlayer();
        }
    }

    private void resumePlayer() {
        try {
            if (videoPlayer.getPlayer() == null) {
                videoPlayer.prepare(true);
            } else {
                videoPlayer.getPlayer().setBackgrounded(false);
            }
        } catch (Exception e) {
            // Failures are only printed, so a lifecycle callback never crashes the activity.
            e.printStackTrace();
        }
    }

    private void pausePlayer() {
        try {
            if (videoPlayer.getPlayer() != null) {
                audioPlayer.pause();
                videoPlayer.getPlayer().setBackgrounded(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
