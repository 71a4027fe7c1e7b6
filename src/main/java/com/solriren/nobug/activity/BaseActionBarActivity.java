/*
 * Extends BaseActivity's initViews step with a toggle for the progress view, and adds an alias for
 * setting the toolbar title.
 */
package com.solriren.nobug.activity;

import android.view.View;

import com.solriren.b2b.R;

/**
 * BaseActivity with a loading animation under the action bar, shown from initViews unless the
 * subclass sets showProgress to false before super.initViews().
 */
public class BaseActionBarActivity extends BaseActivity {

    protected boolean showProgress = true;

    @Override
    public void initViews() {
        super.initViews();
        // Runs after findViews during onCreate, once the layout is in place; core_progress must
        // exist there or this line throws.
        findViewById(R.id.core_progress).setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    public void setActionBarTitle(String title) {
        setToolbarTitle(title);
    }
}
