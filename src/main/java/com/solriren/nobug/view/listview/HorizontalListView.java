/*
 * Lays out every adapter item side by side and shifts them all by a horizontal offset that drags
 * change. A data change, through the observer or setAdapter, sets dataChanged and requests a
 * layout, and onLayout then rebuilds and measures all children and places them starting at minus
 * the offset. scrollToOffset clamps the offset to the total child width, and taps are matched to
 * children by their x range.
 */
package com.solriren.nobug.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right that scrolls sideways with a drag. Every item is made once per
 * data change (meant for short lists); a tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the content is scrolled left; scrollToOffset keeps it between 0 and content width
     * minus view width.
     */
    private int offsetX = 0;
    /**
     * Starts true so that the first layout builds the children.
     */
    private boolean dataChanged = true;
    private GestureDetector gestureDetector;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is needed for the detector to report the scroll and
                // tap that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it moves the content
                // left with the finger.
                scrollToOffset(offsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index equals the adapter position because onLayout adds one
                        // child per item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offsetX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft already includes the current shift, so adding offsetX gives the item's
            // absolute start: with offsetX 100 and left 50 the new offset is 150, before clamping.
            scrollToOffset(offsetX + getChildAt(position).getLeft());
        }
    }

    private void scrollToOffset(int x) {
        // Before the first layout there are no children, so the width is 0 and any offset clamps
        // to 0.
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Example: children totalling 500 wide in a 300 wide view give max 200, so 250 becomes 200
        // and -10 becomes 0.
        int max = Math.max(0, contentWidth - getWidth());
        offsetX = Math.max(0, Math.min(x, max));
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int height = bottom - top;
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            // getView gets no recycled view, so every item is built again on each data change.
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
                // Width is UNSPECIFIED so each item takes its natural width; height is capped at
                // this view's height.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event only when the detector reports it unhandled.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
