/*
 * Checked exception that parseFile throws when it has no input stream at all. Bad cues only add
 * warnings.
 */
package com.solriren.b2b.SubtitleParser;

/**
 * Thrown when a subtitle file cannot be read at all.
 */
public class FatalParsingException extends Exception {

    private static final long serialVersionUID = 6798827566637277804L;

    public FatalParsingException(String message) {
        super(message);
    }
}
