/*
 * Singleton that shares one LearningGroup across the lesson screens under three field names and
 * counts the screens using it. register adds an activity once. unregister removes it and, on the
 * last removal, nulls the lesson's keys and content. getSubtitles reads cues from that shared
 * object with bounds checks.
 */
package com.solriren.nobug.manager;

import android.app.Activity;
import android.os.Environment;

import com.solriren.b2b.model.learning.LearningGroup;
import com.solriren.b2b.model.learning.video.VideoItem;
import com.solriren.b2b.model.learning.video.subtitle.SubtitleItem;

import java.util.ArrayList;

/**
 * Holds the current lesson shared by the lesson screens, the player and LearningManagerService.
 * learningData, data and currentLesson are three names of the one lesson object. Screens that use
 * the lesson register while they live; when the last one unregisters, the lesson is cleared so the
 * next lesson does not reuse its content.
 */
public class ActivityEventRegistry {

    /**
     * Folder for downloaded lesson media, under the public Downloads folder. It is deleted as a
     * whole when the learning service is unbound, so it holds nothing else.
     */
    public static final String DOWNLOAD_DIRECTORY = Environment.DIRECTORY_DOWNLOADS + "/lesson_media";
    /**
     * Resolved once at class load into an absolute path ending in a slash, so a file name can be
     * appended directly.
     */
    public static final String DOWNLOAD_PATH =
            Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIRECTORY).getAbsolutePath() + "/";

    private static final ActivityEventRegistry instance = new ActivityEventRegistry();

    public final LearningGroup learningData = new LearningGroup();
    /**
     * Aliases, not copies: a write through any of the three names is seen through the other two.
     */
    public final LearningGroup data = learningData;
    public final LearningGroup currentLesson = learningData;

    /**
     * Read and changed only inside the synchronized register and unregister, under this object's
     * lock.
     */
    private final ArrayList<Activity> registered = new ArrayList<Activity>();

    private ActivityEventRegistry() {
    }

    public static ActivityEventRegistry getInstance() {
        return instance;
    }

    public synchronized void register(Activity activity) {
        // Duplicates are ignored, so a single unregister always releases an activity.
        if (!registered.contains(activity)) {
            registered.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        // remove returns false for an activity that was never registered, so a stray unregister
        // cannot clear the lesson; e.g. with two screens registered, the first unregister keeps
        // the lesson and the second clears it.
        if (registered.remove(activity) && registered.isEmpty()) {
            clearLesson();
        }
    }

    /**
     * Only nulls fields; the LearningGroup object itself stays, because the final fields keep
     * pointing at it.
     */
    private void clearLesson() {
        learningData.video_hashkey = null;
        learningData.video_lecture_hashkey = null;
        learningData.expressions_hashKey = null;
        learningData.vocabulary_hashKey = null;
        learningData.lesson_info = null;
        learningData.expressions = null;
        learningData.videos = null;
        learningData.vocab = null;
    }

    /**
     * Cues of the current lesson's video at videoIndex; null when they are not loaded.
     */
    public ArrayList<SubtitleItem> getSubtitles(int videoIndex) {
        ArrayList<VideoItem> videos = data.videos;
        // Unloaded videos, negative indexes and past-end indexes all return null instead of
        // throwing.
        if (videos == null || videoIndex < 0 || videoIndex >= videos.size()) {
            return null;
        }
        return videos.get(videoIndex).subtitlesContent;
    }
}
