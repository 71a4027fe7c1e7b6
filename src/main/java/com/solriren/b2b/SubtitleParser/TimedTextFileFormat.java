/*
 * Contract for a timed-text format: parse a named stream into a TimedTextObject, or render one
 * back.
 */
package com.solriren.b2b.SubtitleParser;

import java.io.IOException;
import java.io.InputStream;

public interface TimedTextFileFormat {
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException, FatalParsingException;
    public Object toFile(TimedTextObject obj);
}
