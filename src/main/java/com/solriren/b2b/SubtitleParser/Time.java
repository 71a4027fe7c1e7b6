/*
 * Converts between "hh:mm:ss,ms" text and a millisecond count, in both directions.
 */
package com.solriren.b2b.SubtitleParser;

/**
 * A point in a subtitle file, kept in milliseconds.
 */
public class Time {
    /**
     * Milliseconds from the start of the video.
     */
    public int mseconds;

    /**
     * format "hh:mm:ss,ms" reads values such as "00:01:02,500" (a "." before the milliseconds is
     * accepted too).
     */
    public Time(String format, String value) {
        if ("hh:mm:ss,ms".equalsIgnoreCase(format)) {
            // Colons, commas and dots all split the value, so hours, minutes, seconds and
            // milliseconds come out as four parts. A missing fourth part counts as 0 milliseconds.
            String[] parts = value.trim().split("[:,.]");
            int h = Integer.parseInt(parts[0].trim());
            int m = Integer.parseInt(parts[1].trim());
            int s = Integer.parseInt(parts[2].trim());
            int ms = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
            // For example "00:01:02,500" gives 500 + 2 * 1000 + 1 * 60000 + 0 = 62500. Any other
            // format leaves mseconds at 0.
            mseconds = ms + s * 1000 + m * 60000 + h * 3600000;
        }
    }

    /**
     * Writes the time back in the given format.
     */
    public String getTime(String format) {
        if ("hh:mm:ss,ms".equalsIgnoreCase(format)) {
            // For example 62500 gives h 0, m 1, s 2 and ms 500, written as "00:01:02,500". Any
            // other format gives null.
            int h = mseconds / 3600000;
            int m = (mseconds / 60000) % 60;
            int s = (mseconds / 1000) % 60;
            int ms = mseconds % 1000;
            return String.format(java.util.Locale.US, "%02d:%02d:%02d,%03d", h, m, s, ms);
        }
        return null;
    }
}
