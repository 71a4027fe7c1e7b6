/*
 * Template for the older screens built on plain Activity. onCreate optionally sets the layout and
 * scales it, then runs the IBaseView hooks in sequence. It also registers the screen with
 * ActivityManager until onDestroy.
 */
package com.solriren.nobug.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solriren.b2b.manager.AutoLayout;
import com.solriren.nobug.manager.ActivityManager;

/**
 * Base of the first-generation screens. onCreate sets the content view from
 * getLayoutContentView() (none when it returns 0), scales it with AutoLayout, then runs the setup
 * steps in the order createChildren, configureListener, setProperties, initialize. Every instance
 * is tracked by ActivityManager from onCreate to onDestroy.
 */
public abstract class BaseActivity extends Activity implements IBaseView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = getLayoutContentView();
        if (layoutId != 0) {
            setContentView(layoutId);

            // android.R.id.content is the framework container for the content view, so its first
            // child is the root of the layout just set; that root is what AutoLayout scales.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                AutoLayout.setView(content.getChildAt(0));
            }
        }

        // The hooks run after the layout exists, so createChildren can look up views.
        createChildren();
        configureListener();
        setProperties();
        initialize();

        // Registered only after the hooks return, so a hook that throws leaves the screen
        // untracked.
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void createChildren() {
    }

    @Override
    public void configureListener() {
    }

    @Override
    public void setProperties() {
    }

    @Override
    public void initialize() {
    }
}
