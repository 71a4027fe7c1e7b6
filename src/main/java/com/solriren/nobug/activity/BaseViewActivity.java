/*
 * Routes BaseActivity's initData hook into setupViews, called after the parent's own initData
 * work.
 */
package com.solriren.nobug.activity;

/**
 * BaseActivity whose data hook is named setupViews: it runs after findViews and before
 * setListeners.
 */
public class BaseViewActivity extends BaseActivity {

    @Override
    public void initData() {
        super.initData();
        setupViews();
    }

    public void setupViews() {
    }
}
