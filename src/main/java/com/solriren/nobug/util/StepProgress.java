/*
 * Draws lesson progress as a horizontal ProgressBar added to a container. getStepNumber works out
 * how many marks fit on the screen. update finds or creates the tagged bar in the container and
 * sets its maximum and progress, scaling long sections onto that many marks.
 */
package com.solriren.nobug.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Step progress bar of a lesson section: fills the given container with a horizontal bar showing
 * the current page out of the section's pages. Up to stepNumber pages the bar moves one mark per
 * page; longer sections are scaled onto stepNumber marks.
 */
public class StepProgress {

    /** Width of one step mark, in dp. */
    private static final int STEP_WIDTH_DP = 48;

    /** How many step marks fit across the screen: the most steps the bar shows one by one. */
    public static int getStepNumber(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: a width of 1080 px at density 3 gives 1080 / 144 = 7.5, so 7 marks; the result
        // is never below 1.
        return Math.max(1, (int) (DisplayUtil.getDeviceWidth(context) / (STEP_WIDTH_DP * density)));
    }

    public static void update(ViewGroup container, int stepNumber, int pageCount, int page) {
        if (container == null) {
            return;
        }
        // Finding the bar by its class-name tag lets repeated calls reuse one bar instead of
        // adding another each time.
        ProgressBar bar = (ProgressBar) container.findViewWithTag(StepProgress.class.getName());
        if (bar == null) {
            bar = new ProgressBar(container.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setTag(StepProgress.class.getName());
            container.addView(bar, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Example: stepNumber 7, pageCount 20, page 5 gives 7 marks and progress ceil(5 × 7 / 20)
        // = ceil(1.75) = 2. With pageCount 4 and page 3, the progress is 3 of 4. A pageCount of 0
        // still gives a maximum of 1.
        int marks = Math.max(1, Math.min(pageCount, stepNumber));
        int current = Math.min(Math.max(page, 0), Math.max(pageCount, 1));
        bar.setMax(marks);
        bar.setProgress(pageCount <= marks ? current : (int) Math.ceil(current * marks / (double) pageCount));
        // The description uses the unclamped page and pageCount as passed.
        container.setContentDescription(page + "/" + pageCount);
    }
}
