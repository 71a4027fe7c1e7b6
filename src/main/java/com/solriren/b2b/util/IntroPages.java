/*
 * Static factories that build the fragment lists the paged screens display, each call returning a
 * new list whose order is the page order. The intro list ends with the auth page. The store list
 * holds a single store page. The vocabulary list holds one step per word, followed by a summary
 * page.
 */
package com.solriren.b2b.util;

import android.support.v4.app.Fragment;

import com.solriren.b2b.callback.VocabularyCallback;
import com.solriren.b2b.event.IndexEvent;
import com.solriren.b2b.fragment.auth.AuthFragment;
import com.solriren.b2b.fragment.intro.IntroPageFragment;
import com.solriren.b2b.fragment.store.StorePageFragment;
import com.solriren.b2b.fragment.vocabulary.VocabularyPageFragment;
import com.solriren.b2b.fragment.vocabulary.step.VocabularyStepFragment;
import com.solriren.b2b.model.billing.common.ProductGroup;
import com.solriren.nobug.fragment.BaseFragment;
import com.solriren.nobug.model.PageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the pages of the paged screens: the intro pager, the store and the vocabulary step.
 */
public class IntroPages {

    /**
     * Intro pages up to IndexEvent.PAGE_AUTH, then the auth page at PAGE_AUTH.
     */
    public static List<Fragment> createFragments() {
        List<Fragment> pages = new ArrayList<Fragment>();
        // One intro page per index from PAGE_INTRO up to but not including PAGE_AUTH, so the auth
        // page's list index is PAGE_AUTH minus PAGE_INTRO; e.g. with 0 and 3 the list is intro,
        // intro, intro, auth.
        for (int i = IndexEvent.PAGE_INTRO; i < IndexEvent.PAGE_AUTH; i++) {
            pages.add(new IntroPageFragment());
        }
        pages.add(new AuthFragment());
        return pages;
    }

    /**
     * The store page, listing the products of group; a null group is loaded by the page itself.
     */
    public static ArrayList<PageItem> createPages(ProductGroup group) {
        ArrayList<PageItem> pages = new ArrayList<PageItem>();
        // A one-item list; the store fragment gets group exactly as passed, null included.
        pages.add(new PageItem(null, StorePageFragment.newInstance(group)));
        return pages;
    }

    /**
     * One step page per word of the lesson, then the summary page of all words.
     */
    public static ArrayList<BaseFragment> createVocabularyPages(String lessonKey, int count, int learningMode, VocabularyCallback callback) {
        ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>();
        // Step i gets index i, so the steps fill indexes 0 to count-1; a count of zero or less
        // yields only the summary page.
        for (int i = 0; i < count; i++) {
            pages.add(VocabularyStepFragment.newInstance(lessonKey, i, learningMode, callback));
        }
        // The summary page is always last, at index count when count is positive.
        pages.add(new VocabularyPageFragment());
        return pages;
    }
}
