/*
 * Immutable pair of a subtitle key and the address of its file, set in the constructor and read
 * through getters.
 */
package com.solriren.b2b.Info;

/**
 * One subtitle file of a lesson video: its key (label) and the .srt URL.
 */
public class VideoSubtitleInfo {
    private String key;
    private String url;

    public VideoSubtitleInfo(String key, String url) {
        this.key = key;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
