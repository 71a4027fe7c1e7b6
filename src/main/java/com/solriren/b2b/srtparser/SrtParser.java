/*
 * Turns FormatSRT's captions into SubtitleEntry objects keyed 0, 1, 2 and so on, in the order the
 * captions map yields them. It copies each caption's text and its start and end milliseconds.
 */
package com.solriren.b2b.srtparser;

import com.solriren.b2b.SubtitleParser.Caption;
import com.solriren.b2b.SubtitleParser.FormatSRT;

import java.io.InputStream;
import java.util.TreeMap;

/**
 * Reads an SRT file into cues in time order, through the app's SubtitleParser.FormatSRT.
 */
public class SrtParser {

    public Subtitles parse(String fileName, InputStream inputStream) throws Exception {
        Subtitles subtitles = new Subtitles();

        // Exceptions from FormatSRT reach the caller unchanged.
        for (Caption caption : new FormatSRT().parseFile(fileName, inputStream).captions.values()) {
            SubtitleEntry entry = new SubtitleEntry();
            entry.text = caption.content;
            entry.startTime = new SubtitleEntry.Time(caption.start.mseconds);
            entry.endTime = new SubtitleEntry.Time(caption.end.mseconds);
            // The key is the map's current size, so keys run without gaps from 0. Example: the
            // third caption gets key 2.
            subtitles.entries.put(subtitles.entries.size(), entry);
        }

        return subtitles;
    }

    public static class Subtitles {
        public TreeMap<Integer, SubtitleEntry> entries = new TreeMap<Integer, SubtitleEntry>();
    }
}
