/*
 * Screen whose layout comes from a fixed resource, built through the base's hooks. createChildren
 * finds the views, configureListener wires Back, and setProperties fills the title and loads the
 * page.
 */
package com.solriren.b2b;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.property.BaseIntentExtryProperty;

/**
 * In-app web view: shows the page of the "url" extra under the "title" extra. Links open in the
 * same view; Back closes the screen.
 */
public class WebViewActivity extends PendingActivity implements View.OnClickListener {

    private Button backButton;
    private TextView titleField;
    private WebView webView;

    @Override
    public int getLayoutContentView() {
        return R.layout.core_activity_web_view;
    }

    @Override
    public void createChildren() {
        // The base's own setup runs first in each hook, before this screen's views are touched.
        super.createChildren();

        backButton = (Button) findViewById(R.id.core_web_back);
        titleField = (TextView) findViewById(R.id.core_web_title);
        webView = (WebView) findViewById(R.id.core_web_view);
    }

    @Override
    public void configureListener() {
        super.configureListener();

        backButton.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        super.setProperties();

        String title = getIntent().getStringExtra(BaseIntentExtryProperty.TITLE);
        // A missing title extra shows as an empty title rather than leaving the field's layout
        // text.
        titleField.setText(title == null ? "" : title);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link clicks load inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(BaseIntentExtryProperty.URL);
        // Without a url extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, so any click here closes the screen.
        finish();
    }
}
