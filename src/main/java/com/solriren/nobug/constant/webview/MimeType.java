/*
 * Holds a MIME type string as a shared static field.
 */
package com.solriren.nobug.constant.webview;

public class MimeType {

    /**
     * MIME type of HLS playlists.
     */
    public static String MPEG       = "application/vnd.apple.mpegurl";
}
