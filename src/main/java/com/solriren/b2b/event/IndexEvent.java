/*
 * Plain mutable holder: all fields are public, and the constructors only fill page, subPage, a
 * default targetSubPage and, optionally, data.
 */
package com.solriren.b2b.event;

/**
 * Asks the intro screen to show a pager page (page) and the auth page's sub page (subPage).
 * PAGE_FACEBOOK is both the Facebook sign-up sub page of the auth page and, as a pager index, past
 * the auth page (the pager stays on the auth page). SUB_PAGE_ONLY switches only the auth sub page,
 * to targetSubPage. data carries the FacebookItem for PAGE_FACEBOOK.
 */
public class IndexEvent {

    public static final int SUB_PAGE_ONLY   = -1;
    public static final int PAGE_INTRO      = 0;
    public static final int PAGE_AUTH       = 1;
    public static final int PAGE_FACEBOOK   = 2;

    public int page;
    public int subPage;
    public int targetSubPage;
    public Object data;

    public IndexEvent(int page, int subPage) {
        this.page = page;
        this.subPage = subPage;
        // Starts equal to subPage; being public, it can be changed after construction.
        this.targetSubPage = subPage;
    }

    public IndexEvent(int page, int subPage, Object data) {
        this(page, subPage);
        this.data = data;
    }
}
