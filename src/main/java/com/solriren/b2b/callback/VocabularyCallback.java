/*
 * Two no-argument signals per word page: start, then complete.
 */
package com.solriren.b2b.callback;

/**
 * A vocabulary step page tells its screen when its word starts and when the word is done.
 */
public interface VocabularyCallback {
    void onStart();

    void onComplete();
}
