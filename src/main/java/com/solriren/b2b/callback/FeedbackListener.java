/*
 * Single no-argument callback fired when the player's feedback button is tapped.
 */
package com.solriren.b2b.callback;

/**
 * Hears the VideoPlayer's feedback button.
 */
public interface FeedbackListener {

    void onFeedbackClicked();
}
