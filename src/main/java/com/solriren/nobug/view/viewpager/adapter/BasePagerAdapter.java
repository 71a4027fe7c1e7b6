/*
 * Serves pages straight from a fragment list supplied by the caller; the list is kept by
 * reference, so changes to it change what getItem and getCount report.
 */
package com.solriren.nobug.view.viewpager.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments; each page is the list's own instance.
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    protected Context context;
    protected List<Fragment> fragments;

    public BasePagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Public aliases of getItem and getCount; a position outside the list throws from List.get.
     */
    public Fragment getFragment(int position) {
        return getItem(position);
    }

    public int getPageCount() {
        return getCount();
    }
}
