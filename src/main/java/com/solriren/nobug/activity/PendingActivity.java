/*
 * Makes the abstract core.BaseActivity instantiable by returning 0 as the layout, so
 * setContentView and AutoLayout are skipped.
 */
package com.solriren.nobug.activity;

import com.solriren.nobug.core.BaseActivity;

/**
 * Concrete form of core.BaseActivity. A subclass that does not name a layout gets no content view.
 */
public class PendingActivity extends BaseActivity {

    @Override
    public int getLayoutContentView() {
        return 0;
    }
}
