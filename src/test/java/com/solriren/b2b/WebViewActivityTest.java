/*
 * Follows the reward screen's help link into the in-app web view. It checks the intent target, the
 * URL loaded, the page content served by the test server, the empty title, and that the back
 * button finishes the screen.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.factory.PreferenceItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void helpLinkOpensTheCompensationPageInTheInAppWebView() throws Exception {
        // The server must be running, both for the page fetch below and so the host property
        // points at it.
        TestServer.start();
        RewardActivity reward = EntryTests.launch(RewardActivity.class, new Intent());
        // The expected URL is the compensation address followed by the language code the app uses
        // on this device.
        String url = URLDefinition.COMPENSATION + PreferenceItemFactory.getLanguageCode(reward);

        EntryTests.click(reward, R.id.help_text);
        Intent next = EntryTests.nextStarted(reward);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

        WebViewActivity page = EntryTests.launch(WebViewActivity.class, next);
        WebView webView = (WebView) page.findViewById(R.id.core_web_view);
        // The web view's last loaded URL must be exactly the address built above.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(TestServer.page(url).contains("<li>Rank 1: $50</li>"));
        // The page opens with an empty title bar.
        assertEquals("", ((TextView) page.findViewById(R.id.core_web_title)).getText().toString());

        EntryTests.click(page, R.id.core_web_back);
        assertTrue(page.isFinishing());
    }
}
