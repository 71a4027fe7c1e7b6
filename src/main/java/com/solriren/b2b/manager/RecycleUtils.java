/*
 * Walks a view tree depth first. It detaches each view's drawables and click listener, then
 * empties every ordinary ViewGroup after its children have been processed, so nothing in the tree
 * keeps bitmaps or listeners reachable.
 */
package com.solriren.b2b.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets a finished screen's images be collected: drops the drawables (and their callbacks) and the
 * click listeners of a view tree. A null root (e.g. a WeakReference already cleared) is ignored.
 */
public class RecycleUtils {

    public static void recursiveRecycle(View root) {
        if (root == null) return;

        if (root.getBackground() != null) {
            // A drawable holds its view as its callback; clearing it cuts the drawable-to-view
            // link before the drawable is dropped.
            root.getBackground().setCallback(null);
        }
        root.setBackgroundDrawable(null);

        if (root instanceof ImageView) {
            ImageView imageView = (ImageView) root;
            if (imageView.getDrawable() != null) {
                imageView.getDrawable().setCallback(null);
            }
            imageView.setImageDrawable(null);
        }

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are recycled before removeAllViews runs, because once removed they can
                // no longer be reached from the group.
                recursiveRecycle(group.getChildAt(i));
            }
            // An AdapterView does not support removeAllViews; its adapter owns the rows.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        // AdapterView throws on setOnClickListener, so it is skipped here for the same reason as
        // removeAllViews.
        if (!(root instanceof AdapterView)) {
            root.setOnClickListener(null);
        }
    }
}
