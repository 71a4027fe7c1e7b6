/*
 * Turns an SRT stream into a TimedTextObject and writes one back as lines. parseFile walks the
 * lines once, reading each cue's time line and text lines and storing the cue by its start time.
 * Cues it cannot read are skipped through skipCue and recorded in warnings. toFile only runs on an
 * object whose built flag parseFile has set, and it renumbers cues from 1 in start-time order.
 */
package com.solriren.b2b.SubtitleParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * SubRip (.srt) reader: numbered cues, a "hh:mm:ss,ms --> hh:mm:ss,ms" line, then text lines up to
 * a blank line. The text lines of a cue are joined with "<br />".
 */
public class FormatSRT implements TimedTextFileFormat {

    private static final String TIME_FORMAT = "hh:mm:ss,ms";
    private static final String ARROW = "-->";

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException, FatalParsingException {
        if (is == null) {
            throw new FatalParsingException("No input for " + fileName);
        }
        TimedTextObject tto = new TimedTextObject();
        tto.fileName = fileName;

        // The stream is always decoded as UTF-8, whatever encoding the file was written in.
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            String line = br.readLine();
            int lineCount = 0;
            while (line != null) {
                // stripBom removes a byte-order mark so a time line at the very start of the file
                // still starts with a digit.
                line = stripBom(line).trim();
                lineCount++;
                if (line.isEmpty()) {
                    line = br.readLine();
                    continue;
                }
                // The cue number is optional: a cue may start right at its time line.
                if (!line.contains(ARROW)) {
                    // A line without an arrow is taken as the cue number, and the next line must
                    // hold the time. For example "1" followed by "00:00:01,000 --> 00:00:02,000"
                    // is read as a cue, while "hello" followed by "world" is skipped as a cue
                    // without time.
                    line = br.readLine();
                    lineCount++;
                    if (line == null) {
                        break;
                    }
                    line = line.trim();
                }
                if (!line.contains(ARROW)) {
                    tto.warnings += "line " + lineCount + ": cue without time, skipped\n";
                    // skipCue returns the blank line ending the cue, or null at the end of the
                    // stream, so the outer loop resumes at the next cue.
                    line = skipCue(br);
                    continue;
                }
                Caption caption = new Caption();
                try {
                    // A line with no text after the arrow leaves times with one entry, and reading
                    // times[1] throws; that is caught below as a bad time.
                    String[] times = line.split(ARROW);
                    caption.start = new Time(TIME_FORMAT, times[0]);
                    // Only the first token after the arrow is read, so position settings after the
                    // end time are dropped. For example "00:00:05,000 X1:100" becomes
                    // "00:00:05,000".
                    caption.end = new Time(TIME_FORMAT, times[1].trim().split("\\s+")[0]);
                } catch (Exception e) {
                    tto.warnings += "line " + lineCount + ": bad time \"" + line + "\", cue skipped\n";
                    line = skipCue(br);
                    continue;
                }
                StringBuilder text = new StringBuilder();
                line = br.readLine();
                // Text runs up to a blank line or the end of the stream. Leading and trailing
                // spaces are trimmed from each line before joining.
                while (line != null && !line.trim().isEmpty()) {
                    lineCount++;
                    if (text.length() > 0) {
                        text.append("<br />");
                    }
                    text.append(line.trim());
                    line = br.readLine();
                }
                caption.content = text.toString();

                int key = caption.start.mseconds;
                // Two cues starting together are both kept, one millisecond apart.
                while (tto.captions.containsKey(key)) {
                    key++;
                }
                tto.captions.put(key, caption);
            }
        } finally {
            // The reader and its stream are closed even when an exception leaves the loop.
            br.close();
        }
        // built is set only after the whole stream was read; an IOException leaves the method
        // before this line.
        tto.built = true;
        return tto;
    }

    private String skipCue(BufferedReader br) throws IOException {
        String line = br.readLine();
        while (line != null && !line.trim().isEmpty()) {
            line = br.readLine();
        }
        return line;
    }

    private String stripBom(String line) {
        return line.startsWith("\uFEFF") ? line.substring(1) : line;
    }

    /**
     * Writes the captions back as SRT, one array entry per line.
     */
    @Override
    public String[] toFile(TimedTextObject tto) {
        // An object that was never fully parsed gives null rather than an empty array.
        if (!tto.built) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<String>();
        int number = 1;
        for (Caption caption : tto.captions.values()) {
            lines.add(Integer.toString(number++));
            lines.add(caption.start.getTime(TIME_FORMAT) + " " + ARROW + " " + caption.end.getTime(TIME_FORMAT));
            // Splitting on the same tag the parser joined with turns a two-line cue back into two
            // output lines.
            for (String text : caption.content.split("<br />")) {
                lines.add(text);
            }
            // An empty entry after each cue gives the blank line that separates cues.
            lines.add("");
        }
        return lines.toArray(new String[lines.size()]);
    }
}
