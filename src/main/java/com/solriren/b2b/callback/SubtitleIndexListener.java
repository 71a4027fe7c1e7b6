/*
 * setSubtitles hands over a whole cue list keyed by the video's index; onIndexChanged then reports
 * which cue in it is current.
 */
package com.solriren.b2b.callback;

import com.solriren.b2b.model.learning.video.subtitle.SubtitleItem;

import java.util.ArrayList;

/**
 * Hears LearningManagerService's subtitle loading and sync. Both calls come from background
 * threads (the loading task and the sync timer), so implementors post to the main thread.
 */
public interface SubtitleIndexListener {

    void setSubtitles(int videoIndex, ArrayList<SubtitleItem> subtitles);

    void onIndexChanged(int cueIndex);
}
