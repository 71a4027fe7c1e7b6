/*
 * One vocabulary page, showing the word at its index in the shared learning data and driving its
 * pronunciation through a MediaPlayer. The pager calls setPageSelected as pages come and go, and
 * may call onPageProgress with progress. Selection calls onStart; playback end, a playback error,
 * missing audio or review mode call onComplete. Only one player is held at a time, and it is
 * released when the page is deselected or paused.
 */
package com.solriren.b2b.fragment.vocabulary.step;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.callback.VocabularyCallback;
import com.solriren.b2b.model.learning.vocabulary.VocalbularyItem;
import com.solriren.nobug.activity.BaseStepActivity;
import com.solriren.nobug.fragment.BaseFragment;
import com.solriren.nobug.manager.ActivityEventRegistry;

import java.util.ArrayList;

/**
 * One word of the lesson's vocabulary (ActivityEventRegistry learningData.vocab at index). When the
 * page is selected the word's pronunciation plays; once it has played (or cannot play) the word is
 * done and the callback is told. In review mode a word is done as soon as it is shown.
 */
public class VocabularyStepFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_LESSON_KEY = "lessonKey";
    private static final String ARG_INDEX = "index";
    private static final String ARG_LEARNING_MODE = "learningMode";

    /**
     * The callback is kept only in this field, not in the arguments, so an instance not made by
     * newInstance has none and every callback call is skipped.
     */
    private VocabularyCallback callback;
    private MediaPlayer player;

    public static VocabularyStepFragment newInstance(String lessonKey, int index, int learningMode, VocabularyCallback callback) {
        VocabularyStepFragment fragment = new VocabularyStepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LESSON_KEY, lessonKey);
        args.putInt(ARG_INDEX, index);
        args.putInt(ARG_LEARNING_MODE, learningMode);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_vocabulary_step, container, false);
        VocalbularyItem word = getWord();
        // An index with no word leaves the texts as the layout has them.
        if (word != null) {
            ((TextView) view.findViewById(R.id.wordField)).setText(word.word_name);
            ((TextView) view.findViewById(R.id.pronunciationField)).setText(word.pronunciation_word);
            ((TextView) view.findViewById(R.id.definitionField)).setText(word.word_definition);
        }
        view.findViewById(R.id.listenButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the player so audio does not keep playing while the fragment is not visible.
        stopAudio();
    }

    /**
     * Selected: the word starts (its audio plays, or in review mode it is done at once).
     * Deselected: its audio stops.
     */
    public void setPageSelected(boolean selected) {
        if (!selected) {
            stopAudio();
            return;
        }
        if (callback != null) {
            // onStart always comes before any onComplete for this selection.
            callback.onStart();
        }
        if (getArguments().getInt(ARG_LEARNING_MODE) == BaseStepActivity.LEARNING_MODE_REVIEW) {
            complete();
        } else {
            playAudio();
        }
    }

    /**
     * Playback progress of the step in percent; at 100 the word is done.
     */
    public void onPageProgress(int step) {
        // Progress below 100 does nothing; 100 or more finishes the word, and may do so more than
        // once.
        if (step >= 100) {
            complete();
        }
    }

    @Override
    public void onClick(View v) {
        // Replaying starts a fresh player, and its end calls complete again, so onComplete can
        // arrive more than once for a word.
        playAudio();
    }

    private VocalbularyItem getWord() {
        int index = getArguments().getInt(ARG_INDEX);
        ArrayList<VocalbularyItem> vocab = ActivityEventRegistry.getInstance().learningData.vocab;
        // An index at or beyond the list's size gives null, as does a missing list.
        return vocab != null && index < vocab.size() ? vocab.get(index) : null;
    }

    /**
     * Plays the downloaded file when there is one, else the pronunciation's URL. A word without
     * playable audio is done at once.
     */
    private void playAudio() {
        // Any earlier player is released first, so a replay never overlaps the one still playing.
        stopAudio();
        VocalbularyItem word = getWord();
        // The downloaded file wins over the URL; for example, a word with only a URL plays the
        // URL.
        String source = word == null ? null : (word.fileDescriptor != null ? word.fileDescriptor : word.pronunciation_audio_file_path);
        if (source == null || source.length() == 0) {
            // No audio still counts as done, so the pager is never left waiting on this word.
            complete();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepareAsync does not block, so playback starts here once the source is
                    // ready.
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    complete();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    complete();
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // onCompletion and complete runs once for the failure.
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A source that cannot be set also counts as done.
            complete();
        }
    }

    private void stopAudio() {
        if (player != null) {
            // The player is released without stop, and the reference is cleared so repeated calls
            // do nothing.
            player.release();
            player = null;
        }
    }

    private void complete() {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
