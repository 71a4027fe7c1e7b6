/*
 * Simple holder that pairs a pager's tab title with the fragment shown under it.
 */
package com.solriren.nobug.model;

import android.support.v4.app.Fragment;

/**
 * One page of a pager: its fragment and its tab title.
 */
public class PageItem {

    public String title;
    public Fragment fragment;

    public PageItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
