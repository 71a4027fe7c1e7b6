/*
 * Result of one parse. FormatSRT fills fileName, captions and warnings, then sets built, which
 * toFile checks before writing anything.
 */
package com.solriren.b2b.SubtitleParser;

import java.util.TreeMap;

/**
 * The parsed content of one subtitle file: its captions keyed by start time in milliseconds, so
 * captions.values() runs in time order.
 */
public class TimedTextObject {
    public String fileName = "";
    public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
    /**
     * Lines the parser skipped, one message per line.
     */
    public String warnings = "";
    /**
     * True once the parser has read the whole file.
     */
    public boolean built = false;
}
