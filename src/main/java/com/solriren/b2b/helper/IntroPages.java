package com.solriren.b2b.helper;

/**
 * The page factory under its other name; see com.solriren.b2b.util.IntroPages.
 */
public class IntroPages extends com.solriren.b2b.util.IntroPages {
}
