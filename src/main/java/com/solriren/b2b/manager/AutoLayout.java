/*
 * Static helpers that fit sizes designed for a 1080 x 1920 screen to the current display. calWidth
 * and calSize return scaled numbers, while setView rewrites the layout params, padding and text
 * sizes of a whole view tree in place. All of them read Resources.getSystem() metrics on each
 * call, so a rotation changes later results.
 */
package com.solriren.b2b.manager;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales the design to the screen. The design is 1080 x 1920 pixels, which is 360 dp wide.
 * calWidth and calSize turn design pixels into screen pixels; setView scales a view tree whose
 * sizes were laid out for a 360 dp wide screen to the width of this one. The display metrics are
 * read on every call, so no setup is needed.
 */
public class AutoLayout {

    private static final float DESIGN_WIDTH = 1080f;
    private static final float DESIGN_HEIGHT = 1920f;
    private static final float DESIGN_WIDTH_DP = 360f;

    private static DisplayMetrics getMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getDisplayWidth() {
        return getMetrics().widthPixels;
    }

    /**
     * Design pixels scaled by the screen width.
     */
    public static int calWidth(int designPx) {
        // designPx times the width is an int product, divided afterwards as a float; 300 on a 720
        // px wide screen gives 300 * 720 / 1080 = 200.
        return Math.round(designPx * getDisplayWidth() / DESIGN_WIDTH);
    }

    /**
     * Design pixels scaled by the smaller of the width and height ratios (short side against 1080,
     * long side against 1920), so a scaled square always fits.
     */
    public static int calSize(int designPx) {
        DisplayMetrics metrics = getMetrics();
        // Using the short and long sides makes the result the same in portrait and landscape.
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        // For 720 x 1280 both ratios are 0.667, so 90 becomes 60; for a wider 720 x 1440 the ratio
        // is still 720/1080.
        float ratio = Math.min(shortSide / DESIGN_WIDTH, longSide / DESIGN_HEIGHT);
        return Math.round(designPx * ratio);
    }

    /**
     * Scales the sizes, margins, paddings and text sizes of root and all its descendants. Call it
     * once per newly inflated view.
     */
    public static void setView(View root) {
        if (root == null) return;
        DisplayMetrics metrics = getMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The factor compares the short side in dp to 360 dp: 1440 px at density 3 gives 1440 /
        // 1080 = 1.33, while 1080 px at density 3 gives 1.0.
        float factor = shortSide / (DESIGN_WIDTH_DP * metrics.density);
        // A factor within 1% of 1 skips the walk, and a non-positive one would collapse sizes, so
        // both return early.
        if (factor <= 0f || Math.abs(factor - 1f) < 0.01f) return;
        // The tree is changed in place, so a second call on the same tree scales it a second time.
        scale(root, factor);
    }

    private static void scale(View view, float f) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only explicit sizes are scaled; match_parent and wrap_content are negative constants
            // and are left as they are.
            if (lp.width > 0) lp.width = Math.round(lp.width * f);
            if (lp.height > 0) lp.height = Math.round(lp.height * f);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = Math.round(mlp.leftMargin * f);
                mlp.topMargin = Math.round(mlp.topMargin * f);
                mlp.rightMargin = Math.round(mlp.rightMargin * f);
                mlp.bottomMargin = Math.round(mlp.bottomMargin * f);
            }
            // The params are set again so the view sees the change and lays itself out anew.
            view.setLayoutParams(lp);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * f), Math.round(view.getPaddingTop() * f),
                Math.round(view.getPaddingRight() * f), Math.round(view.getPaddingBottom() * f));

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize returns pixels, so the new size is set in pixels too, keeping the units
            // matched.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * f);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are scaled after their parent, with the same factor, down to every
                // leaf.
                scale(group.getChildAt(i), f);
            }
        }
    }
}
