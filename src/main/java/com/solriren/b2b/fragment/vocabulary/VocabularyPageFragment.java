/*
 * A list page for the vocabulary step, filled from the shared ActivityEventRegistry learning data
 * instead of from arguments. It is built when the view is created and rebuilt whenever onPageShown
 * is called again, so it reflects the current vocabulary.
 */
package com.solriren.b2b.fragment.vocabulary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solriren.b2b.R;
import com.solriren.b2b.model.learning.vocabulary.VocalbularyItem;
import com.solriren.nobug.fragment.BaseFragment;
import com.solriren.nobug.manager.ActivityEventRegistry;

import java.util.ArrayList;

/**
 * Last page of the vocabulary step: every word of the lesson with its meaning.
 */
public class VocabularyPageFragment extends BaseFragment {
    private ListView wordList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_vocabulary_page, container, false);
        wordList = (ListView) view.findViewById(R.id.wordList);
        // Called here as well as from outside, so the list is filled even if the page is never
        // reported as shown.
        onPageShown();
        return view;
    }

    /**
     * Fills the word list from the lesson's vocabulary.
     */
    public void onPageShown() {
        // Before the view exists there is nothing to fill; onCreateView calls this again.
        if (wordList == null) {
            return;
        }
        ArrayList<String> rows = new ArrayList<String>();
        ArrayList<VocalbularyItem> vocab = ActivityEventRegistry.getInstance().learningData.vocab;
        if (vocab != null) {
            for (VocalbularyItem word : vocab) {
                // Each row reads as name, then " - ", then definition, so "apple" with "a fruit"
                // gives "apple - a fruit".
                rows.add(word.word_name + " - " + word.word_definition);
            }
        }
        // A new adapter is made on every call, so the rows are rebuilt from the latest data.
        wordList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
