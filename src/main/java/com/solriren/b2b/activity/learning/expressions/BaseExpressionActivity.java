/*
 * Shows a lesson's expressions as pages, with page holding the index on screen. initData either
 * reads the cached list or fetches it through loadExpressions, and both paths end in showPage(0).
 * It also sends the hash-key request, whose answer lands in learningData.expressions_hashKey.
 * showPage fills the text fields and is the only place the Previous and Next buttons are enabled,
 * which keeps page inside the list. One MediaPlayer at a time plays the current page's audio and
 * is released on every page change and on pause.
 */
package com.solriren.b2b.activity.learning.expressions;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.ResultItem;
import com.solriren.b2b.model.learning.expression.ExpressionItem;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.b2b.service.video.LearningManagerService;
import com.solriren.nobug.activity.BaseStepActivity;
import com.solriren.nobug.manager.ActivityEventRegistry;
import com.solriren.nobug.manager.ServiceRegistry;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.util.ProgressDialogs;
import com.solriren.nobug.util.StepProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expression step of a lesson: the lesson's expressions (ActivityEventRegistry learningData
 * .expressions, loaded here when absent) one page at a time: the quiz sentence and its translation,
 * the example and its translation, the notes and the audio. Previous / Next move between them; the
 * step's hash key is fetched like the other steps'. Back on the last page completes the step
 * (RESULT_OK); earlier it asks first and leaves with RESULT_CANCELED. The lesson key comes in the
 * String extra named after the screen's class.
 */
public class BaseExpressionActivity extends BaseStepActivity implements View.OnClickListener {
    protected String lessonKey;
    /**
     * Index of the page on screen. It changes only in showPage, and only when the list is not
     * empty.
     */
    protected int page = 0;

    private RelativeLayout stepProgress;
    private ProgressBar progressBar;
    private TextView quizField;
    private TextView quizTranslationField;
    private TextView exampleField;
    private TextView translationField;
    private TextView noteField;
    private Button previousButton;
    private Button nextButton;
    /**
     * Null whenever no clip is loaded; playAudio sets it and releaseAudio clears it.
     */
    private MediaPlayer audioPlayer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_expression;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        stepProgress = (RelativeLayout) findViewById(R.id.stepProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        quizField = (TextView) findViewById(R.id.quizField);
        quizTranslationField = (TextView) findViewById(R.id.quizTranslationField);
        exampleField = (TextView) findViewById(R.id.exampleField);
        translationField = (TextView) findViewById(R.id.translationField);
        noteField = (TextView) findViewById(R.id.noteField);
        previousButton = (Button) findViewById(R.id.previousButton);
        nextButton = (Button) findViewById(R.id.nextButton);
    }

    @Override
    public void initData() {
        super.initData();
        setTitle(R.string.new_expressions);
        ActivityEventRegistry.getInstance().register(this);
        lessonKey = getIntent().getStringExtra(getClass().getSimpleName());
        // Both buttons stay off until showPage has a list to count against, so no click can move
        // page before data exists.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);

        if (ActivityEventRegistry.getInstance().learningData.expressions == null) {
            loadExpressions();
        } else {
            showPage(0);
        }
        // Runs whether or not the list was cached, alongside any expressions request.
        submitHashKey();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.listenButton).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the page's audio when the screen leaves the foreground; the next tap on listen
        // builds a fresh player.
        releaseAudio();
    }

    @Override
    protected void onDestroy() {
        ActivityEventRegistry.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * GET /contents/lessons/{lesson}/expressions: [ [groups {text_content_no, title, intro}],
     * [lines {text_content_no, example, translation, example_quiz, quiz_translation, audio}] ].
     * Each line becomes an ExpressionItem with its group's title and intro as the first note.
     */
    private void loadExpressions() {
        String path = "/contents/lessons/" + lessonKey + "/expressions?language_code=" + AuthHelper.getLanguageCode(this);
        // Built on the UI thread, so the answer is handled there and may update views.
        Communicator.getHttpsWithToken(this, path, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HttpResult result = (HttpResult) msg.getData().getSerializable(Communicator.RESULT_KEY);
                if (!Communicator.confirmedResult(BaseExpressionActivity.this, result) || isFinishing()) {
                    return;
                }
                ArrayList<ExpressionItem> expressions = new ArrayList<ExpressionItem>();
                try {
                    JSONArray answer = new JSONArray(result.response);
                    // Index 0 holds the groups and index 1 the lines. A shorter answer throws and
                    // leaves the list empty.
                    JSONArray groups = answer.getJSONArray(0);
                    JSONArray lines = answer.getJSONArray(1);
                    for (int i = 0; i < lines.length(); i++) {
                        JSONObject line = lines.getJSONObject(i);
                        ExpressionItem item = new ExpressionItem();
                        // optString gives an empty string for a missing key, so absent fields show
                        // as blank text instead of failing.
                        item.example = line.optString("text_content_list_example");
                        item.translation = line.optString("text_content_list_translation");
                        item.example_quiz = line.optString("text_content_list_example_quiz");
                        item.quiz_translation = line.optString("text_content_list_quiz_translation");
                        item.audio_file_path = line.optString("text_content_list_audio_file_path");
                        // Each line scans every group for a matching text_content_no. If several
                        // match, the last one's title and intro win; with none, the first note
                        // pair keeps its initial values.
                        for (int g = 0; g < groups.length(); g++) {
                            JSONObject group = groups.getJSONObject(g);
                            if (group.optInt("text_content_no") == line.optInt("text_content_no")) {
                                item.adding_title1 = group.optString("text_content_title");
                                item.adding_text1 = group.optString("text_content_intro");
                            }
                        }
                        expressions.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is stored even when empty or partial, so later visits use it instead of
                // fetching again.
                ActivityEventRegistry.getInstance().learningData.expressions = expressions;
                LearningManagerService learning = ServiceRegistry.getInstance().getLearningService();
                // The media download is requested only when a learning service is registered.
                // Without one, the audio still plays from audio_file_path.
                if (learning != null) learning.downloadMedia(0, LearningManagerService.expressionType);
                // Also hides the progress bar when nothing was loaded.
                showPage(0);
            }
        });
    }

    private void submitHashKey() {
        try {
            String deviceId = DeviceInfoUtil.getDeviceId(this);
            // The request carries the lesson key, the step name and this device's id.
            ApiClient.getService(this).postLearningHashKey(lessonKey, "expressions", deviceId).enqueue(new Callback<ResultItem>() {
                @Override
                public void onResponse(Call<ResultItem> call, Response<ResultItem> response) {
                    // Only a 200 answer with a body replaces the hash key; anything else leaves
                    // the earlier value.
                    if (ApiClient.getResponseCode(getContext(), response) == 200 && response.body() != null) {
                        ActivityEventRegistry.getInstance().learningData.expressions_hashKey = response.body().data;
                    }
                }

                @Override
                public void onFailure(Call<ResultItem> call, Throwable t) {
                    // A failure is only logged, and the step goes on without a new hash key.
                    Logger.log("onFailure : " + t.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<ExpressionItem> getExpressions() {
        ArrayList<ExpressionItem> expressions = ActivityEventRegistry.getInstance().learningData.expressions;
        // Never returns null. A missing list reads as empty, so callers need only check isEmpty.
        return expressions != null ? expressions : new ArrayList<ExpressionItem>();
    }

    protected void showPage(int index) {
        ArrayList<ExpressionItem> expressions = getExpressions();
        // Hidden first so the spinner goes away even when there is nothing to show.
        progressBar.setVisibility(View.GONE);
        if (expressions.isEmpty()) {
            return;
        }
        // Any clip from the previous page stops before the new page is drawn.
        releaseAudio();
        page = index;
        // index must lie within the list. Callers pass 0 or page ± 1, and the button states keep
        // that in range.
        ExpressionItem item = expressions.get(index);
        quizField.setText(item.example_quiz);
        quizTranslationField.setText(item.quiz_translation);
        exampleField.setText(item.example);
        translationField.setText(item.translation);
        StringBuilder notes = new StringBuilder();
        appendNote(notes, item.adding_title1, item.adding_text1);
        // loadExpressions never fills the second pair, so for fetched items this adds nothing.
        appendNote(notes, item.adding_title2, item.adding_text2);
        noteField.setText(notes.toString());

        previousButton.setEnabled(index > 0);
        // For example with 3 expressions and index 2, Previous is on and Next is off, and the
        // progress gets total 3 and position 3.
        nextButton.setEnabled(index < expressions.size() - 1);
        StepProgress.update(stepProgress, StepProgress.getStepNumber(this), expressions.size(), index + 1);
    }

    private void appendNote(StringBuilder notes, String title, String text) {
        if (title != null && title.length() > 0) {
            // Each non-empty part goes on its own line; a null or empty title or text adds
            // nothing.
            notes.append(title).append('\n');
        }
        if (text != null && text.length() > 0) {
            notes.append(text).append('\n');
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Previous and Next are clickable only when showPage enabled them, so page ± 1 stays in
        // range.
        if (id == R.id.previousButton) {
            showPage(page - 1);
        } else if (id == R.id.nextButton) {
            showPage(page + 1);
        } else if (id == R.id.listenButton) {
            playAudio();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the last page counts as done; for example with 4 expressions, page 3 sets
        // RESULT_OK. An empty list always goes to the confirmation.
        if (!getExpressions().isEmpty() && page == getExpressions().size() - 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            // The confirm handler finishes without calling setResult, so the caller gets the
            // Activity's default result.
            ProgressDialogs.showAlert(this, null, getString(R.string.vocabulary_xp_bonus_not_ready_continue),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProgressDialogs.dismiss();
                            finish();
                        }
                    }, null, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button takes the same path as Back, including the last-page check.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void playAudio() {
        ArrayList<ExpressionItem> expressions = getExpressions();
        if (expressions.isEmpty()) {
            return;
        }
        ExpressionItem item = expressions.get(page);
        // A fileDescriptor, when set, is used instead of the remote audio_file_path.
        String source = item.fileDescriptor != null ? item.fileDescriptor : item.audio_file_path;
        // Released before the empty check, so tapping listen on a page without audio still stops
        // earlier sound.
        releaseAudio();
        if (source == null || source.length() == 0) {
            return;
        }
        try {
            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(source);
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepared without blocking the UI thread; playback begins in onPrepared.
            audioPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup leaves audioPlayer null, the state releaseAudio and playAudio expect.
            releaseAudio();
        }
    }

    private void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
            // Setting the field to null keeps a second call from releasing the same player twice.
            audioPlayer = null;
        }
    }
}
