/*
 * Template for compound views: every constructor funnels into setup, which inflates the subclass
 * layout and then calls the three hooks.
 */
package com.solriren.nobug.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Compound view: the constructor inflates getLayoutContentView() into this frame as contentView,
 * then runs bindViews, prepareUi and bindListeners in that order.
 */
public abstract class BaseView extends FrameLayout {

    protected Context context;
    protected View contentView;

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public BaseView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        // attachToRoot false returns the inflated root itself so it can be kept as contentView,
        // while this frame still supplies its layout params; addView then attaches it.
        contentView = LayoutInflater.from(context).inflate(getLayoutContentView(), this, false);
        addView(contentView);

        // These hooks run from the superclass constructor, before subclass field initializers, so
        // fields a subclass assigns in their declarations are not yet set inside the hooks.
        bindViews();
        prepareUi();
        bindListeners();
    }

    /**
     * Must return a real layout id; setup inflates it unconditionally.
     */
    public abstract int getLayoutContentView();

    public void bindViews() {
    }

    public void prepareUi() {
    }

    public void bindListeners() {
    }
}
