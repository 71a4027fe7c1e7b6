/*
 * Holds only a style name in iD; nothing else is stored.
 */
package com.solriren.b2b.SubtitleParser;

/**
 * Text style of a caption. SRT carries no styles, so a Caption's style stays null.
 */
public class Style {
    public String iD;

    public Style(String styleName) {
        this.iD = styleName;
    }
}
