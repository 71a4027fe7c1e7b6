/*
 * Adapts the base activity's hooks to splash screens. getLayoutResId returns the subclass's
 * getContentLayoutId. initData and setListeners call the subclass hooks after the base's own work,
 * and scheduleSplashEnd runs once setup is done. Subclasses override only the hooks they need,
 * since all of them default to doing nothing.
 */
package com.solriren.b2b.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.solriren.nobug.activity.BaseActivity;

/**
 * Base of the splash screens. The screen's layout (getContentLayoutId) brings its own toolbar, so
 * the base toolbar stays hidden. Hooks run in this order: initViews, setupPager, bindListeners,
 * then scheduleSplashEnd.
 */
public abstract class BaseSplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base builds the
        // screen.
        titleEnabled = false;
        super.onCreate(savedInstanceState);

        // Called after super.onCreate has returned, so the subclass sees a fully set-up screen.
        scheduleSplashEnd();
    }

    public abstract int getContentLayoutId();

    @Override
    public int getLayoutResId() {
        return getContentLayoutId();
    }

    @Override
    public void initData() {
        super.initData();
        setupPager();
    }

    @Override
    public void setListeners() {
        super.setListeners();
        bindListeners();
    }

    public void setupPager() {
    }

    public void bindListeners() {
    }

    /**
     * Called once the screen is set up; the subclass decides what follows the splash.
     */
    protected void scheduleSplashEnd() {
    }

    /**
     * Shows or hides the Home (up) button of the screen's action bar.
     */
    public void setHomeEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null when no support action bar is installed, so the call
        // is skipped then.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }
}
