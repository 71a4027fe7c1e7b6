/*
 * Plain holder filled by SrtParser: the cue text plus its start and end times.
 */
package com.solriren.b2b.srtparser;

/**
 * One SRT cue: its text (lines joined with "<br />") and its start and end times.
 */
public class SubtitleEntry {

    public String text;
    public Time startTime;
    public Time endTime;

    public static class Time {
        /**
         * Milliseconds, copied from the caption's mseconds.
         */
        public long millis;

        public Time(long millis) {
            this.millis = millis;
        }
    }
}
