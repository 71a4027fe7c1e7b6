/*
 * Step-screen base. bindViews looks up the optional stepController view. initData reads the
 * learning mode from the launch intent. postPageProgress moves progress reports from any thread
 * onto the main thread before calling the onPageProgress hook.
 */
package com.solriren.nobug.activity;

import android.view.View;

import com.solriren.b2b.R;

/**
 * BaseActivity for a lesson step made of pages. The step's player control, when the layout has a
 * view with id stepController, is returned by getController(). Progress of the step's playback is
 * handed in through postPageProgress and reaches the subclass as onPageProgress on the main thread.
 */
public class BaseStepActivity extends BaseActivity {

    public static final int LEARNING_MODE_NORMAL = 0;
    public static final int LEARNING_MODE_REVIEW = 1;

    /**
     * LEARNING_MODE_NORMAL or LEARNING_MODE_REVIEW, read from the int extra "learningMode".
     */
    protected int learningMode = LEARNING_MODE_NORMAL;

    private View controller;

    @Override
    public void bindViews() {
        super.bindViews();
        // findViewById returns null when the layout has no stepController, so getController can
        // return null.
        controller = findViewById(R.id.stepController);
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent() != null) {
            // A missing extra falls back to LEARNING_MODE_NORMAL; any other int is kept as given
            // and is not checked against the two constants.
            learningMode = getIntent().getIntExtra("learningMode", LEARNING_MODE_NORMAL);
        }
    }

    public View getController() {
        return controller;
    }

    public void postPageProgress(final int step) {
        // runOnUiThread runs the Runnable at once when already on the main thread and otherwise
        // queues it, so onPageProgress always runs on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPageProgress(step);
            }
        });
    }

    protected void onPageProgress(int step) {
    }
}
