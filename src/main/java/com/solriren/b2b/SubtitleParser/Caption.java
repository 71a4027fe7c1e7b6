/*
 * Mutable holder for one subtitle cue's times, text, region and style.
 */
package com.solriren.b2b.SubtitleParser;

public class Caption {
    public Time start;
    public Time end;
    public String content = "";
    public Region region;
    public Style style;
}
