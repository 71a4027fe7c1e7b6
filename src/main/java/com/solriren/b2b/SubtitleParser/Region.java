/*
 * Empty type with no fields, used as the type of Caption's region.
 */
package com.solriren.b2b.SubtitleParser;

public class Region {
}
