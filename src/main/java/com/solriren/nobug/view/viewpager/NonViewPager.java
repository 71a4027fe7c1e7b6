/*
 * Returns false from both touch hooks, so the pager neither takes touches from its children nor
 * drags by itself, and pages change only through code.
 */
package com.solriren.nobug.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes: pages change only through setCurrentItem.
 */
public class NonViewPager extends ViewPager {

    public NonViewPager(Context context) {
        super(context);
    }

    public NonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
