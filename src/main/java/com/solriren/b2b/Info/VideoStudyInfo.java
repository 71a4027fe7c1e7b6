/*
 * Holds one lesson video's number, name, sequence position, hashtag text and subtitle entries, all
 * set once by the constructor and only read back through getters.
 */
package com.solriren.b2b.Info;

import java.util.ArrayList;

public class VideoStudyInfo {
    private int lesson_video_no;
    private String video_name;
    private int lesson_video_seq;
    private String video_hash_tag;
    /**
     * The empty default list is always replaced by whatever the constructor receives, including
     * null.
     */
    private ArrayList<VideoSubtitleInfo> videoSubtitleInfoList = new ArrayList<>();

    public VideoStudyInfo(int lesson_video_no, String video_name, int lesson_video_seq, String video_hash_tag, ArrayList<VideoSubtitleInfo> videoSubtitleInfoList) {
        this.lesson_video_no = lesson_video_no;
        this.video_name = video_name;
        this.lesson_video_seq = lesson_video_seq;
        this.video_hash_tag = video_hash_tag;
        // The caller's list reference is kept, so later changes to that list show up here and in
        // getVideoSubtitleInfoList.
        this.videoSubtitleInfoList = videoSubtitleInfoList;
    }

    public int getLesson_video_no() {
        return lesson_video_no;
    }

    public String getVideo_name() {
        return video_name;
    }

    public int getLesson_video_seq() {
        return lesson_video_seq;
    }

    public String getVideo_hash_tag() {
        return video_hash_tag;
    }

    public ArrayList<VideoSubtitleInfo> getVideoSubtitleInfoList() {
        return videoSubtitleInfoList;
    }
}
