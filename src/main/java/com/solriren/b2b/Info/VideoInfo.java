/*
 * Holds one subtitle cue: a merged string, its English and Korean text, and start and end times
 * stored as longs. The three strings can be replaced later through setters, while the times stay
 * fixed once the object is built.
 */
package com.solriren.b2b.Info;

public class VideoInfo {

    private String mergeString;
    private String koreanString;
    private String englishString;

    private long startTime;
    private long endTime;

    /**
     * English comes before Korean in the arguments, while Korean is assigned first. Each value
     * goes to its field by name, not by position.
     */
    public VideoInfo(String mergeString, String english_string, String korean_string, long startTime, long endTime)
    {
        this.mergeString = mergeString;
        this.koreanString = korean_string;
        this.englishString = english_string;

        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setKoreanString(String koreanString) {
        this.koreanString = koreanString;
    }

    public void setEnglishString(String englishString) {
        this.englishString = englishString;
    }

    public void setMergeString(String mergeString) {
        this.mergeString = mergeString;
    }

    public String getKoreanString() {
        return koreanString;
    }

    public String getEnglishString() {
        return englishString;
    }

    public String getMergeString() {
        return mergeString;
    }

}
