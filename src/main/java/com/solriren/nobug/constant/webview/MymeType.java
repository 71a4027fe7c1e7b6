package com.solriren.nobug.constant.webview;

public class MymeType {

    /**
     * MIME type of HLS playlists.
     */
    public static String MPEG       = "application/vnd.apple.mpegurl";
}
