/*
 * Template activity built on AppCompat. onCreate wraps the subclass layout in a shared toolbar
 * shell and drives a fixed sequence of overridable hooks. It then registers the screen with
 * ActivityManager, and onDestroy undoes that. All title setters funnel into setToolbarTitle, and
 * the Home button closes the screen.
 */
package com.solriren.nobug.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solriren.b2b.R;
import com.solriren.nobug.manager.ActivityManager;

/**
 * Base of the second-generation screens. onCreate puts the screen's layout (getLayoutResId, which
 * defaults to getLayoutId) under a toolbar, then runs the hooks in this order: the view hooks
 * findViews, initViews, bindViews; initData (which may run again later, e.g. on retry); the
 * listener hooks setListeners, setupListeners; onPostInit. Every instance is tracked by
 * ActivityManager from onCreate to onDestroy.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * When false (set before super.onCreate), saved state is not restored.
     */
    protected boolean isRestore = true;

    /**
     * When false (set before super.findViews), the toolbar is not set up and stays hidden.
     */
    protected boolean titleEnabled = true;

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null makes the framework treat the screen as new, so fragments and view state
        // from a previous instance are not restored.
        super.onCreate(isRestore ? savedInstanceState : null);

        // The shell is set first because the subclass layout is inflated into its core_content
        // container and findViews looks up its core_toolbar.
        setContentView(R.layout.core_activity_base);
        int layoutId = getLayoutResId();
        // A layout id of 0, the default, leaves core_content empty; attachToRoot true adds the
        // inflated views straight into that container.
        if (layoutId != 0) {
            getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.core_content), true);
        }

        // The fixed order lets each hook rely on views found or prepared by the earlier ones; a
        // subclass's super.onCreate returns only after all of them have run.
        findViews();
        initViews();
        bindViews();
        initData();
        setListeners();
        setupListeners();
        onPostInit();

        // Added only after every hook returns, so a hook that throws leaves the screen untracked.
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        // Untracking here keeps ActivityManager from holding destroyed screens.
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * Subclasses may override either method; when both are overridden, this one decides the
     * layout.
     */
    public int getLayoutResId() {
        return getLayoutId();
    }

    /**
     * Sets up the toolbar as the action bar with Home as up, or hides it when titleEnabled is false.
     */
    public void findViews() {
        toolbar = (Toolbar) findViewById(R.id.core_toolbar);
        // findViews is the first hook, so the action bar is set up before initViews and later
        // hooks use it.
        if (titleEnabled) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void initViews() {
    }

    public void bindViews() {
    }

    public void initData() {
    }

    public void setListeners() {
    }

    public void setupListeners() {
    }

    public void onPostInit() {
    }

    public Context getContext() {
        return this;
    }

    public void setToolbarTitle(String title) {
        // getSupportActionBar can return null; the title is then dropped without error.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Mirrors the window title into the support action bar and keeps a null title as null
        // rather than the text "null".
        setToolbarTitle(title == null ? null : title.toString());
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and goes through the CharSequence overload, so the window title
        // and the toolbar title stay in step.
        setTitle(getText(titleId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in findViews closes this screen rather than navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }
}
