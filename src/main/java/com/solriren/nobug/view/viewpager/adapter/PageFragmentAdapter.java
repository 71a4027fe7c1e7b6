/*
 * Copies the given pages into two parallel lists, fragments and titles, filled at the same index
 * so that one position addresses both. The PageItem constructor takes each page's title. The
 * BaseFragment constructor stores a null title for every page, so getPageTitle returns null for
 * those pages.
 */
package com.solriren.nobug.view.viewpager.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solriren.nobug.fragment.BaseFragment;
import com.solriren.nobug.model.PageItem;

import java.util.ArrayList;

/**
 * Pager over a list of pages, given either as PageItems (fragment + title) or as bare fragments.
 * getItem returns the list's own fragment instance.
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Both lists are filled only in the constructors, so later changes to the caller's list never
     * reach the adapter.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final ArrayList<String> titles = new ArrayList<String>();

    public PageFragmentAdapter(Activity activity, FragmentManager fm, ArrayList<PageItem> pages) {
        super(fm);
        for (PageItem page : pages) {
            fragments.add(page.fragment);
            titles.add(page.title);
        }
    }

    public PageFragmentAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> pages) {
        super(fm);
        for (BaseFragment page : pages) {
            fragments.add(page);
            titles.add(null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws for a position outside the list, as getItem does.
        return titles.get(position);
    }
}
