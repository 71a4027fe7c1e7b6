/*
 * Runs the study screens in order against the server. StudyStartActivity lists a lesson's tabs and
 * StudyIntroActivity loads a section into the shared StaticData. The vocabulary, expression, video
 * and quiz steps then read that data at studyStep and start one another until StudyFinishActivity
 * posts the section. Because all screens share the StaticData singleton, setUp clears its lists
 * and counters before each test and records every MediaPlayer created. intro and next chain the
 * screens by launching whatever intent the previous screen started, checking its class on the way;
 * background, withText and collect read button states and word tiles.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.service.sound.SoundService;
import com.solriren.nobug.manager.AdvertisingManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lesson taken through its study screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StudyFlowTest {

    /**
     * The singleton every study screen reads and writes; kept here so tests can reset it and
     * inspect what screens stored.
     */
    private final StaticData data = StaticData.GetInstance();
    /**
     * Players in creation order, filled by the create listener set in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Static state outlives a test, so a leftover step, lesson or list would change which item
        // the next test's screens show.
        data.studyStep = 0;
        data.studyXp = 0;
        // intro waits for hashKey to stop being empty, so it must be empty at the start.
        data.hashKey = "";
        data.lessonId = "";
        data.studyVocaInfoList.clear();
        data.studyExpresstionsInfoList.clear();
        data.studyQuizzeInfoList.clear();
        data.studyVideoInfoList.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source gets 300 ms and no preparation delay, so any URL or file can be played
        // without registering it first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The system binds SoundActivity screens to SoundService.
        SoundService service = Robolectric.setupService(SoundService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SoundService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Main screens a test opened are closed after it through MainActivityTest.
        MainActivityTest.closeMainScreens();
    }

    /** Opens the intro of a section of a lesson, waits for its content and taps Start. */
    static Intent intro(int position, String lesson) throws Exception {
        // The lesson id goes into StaticData before the intro launches, alongside the learningNum
        // extra.
        StaticData.GetInstance().lessonId = lesson;
        final StudyIntroActivity intro = EntryTests.launch(StudyIntroActivity.class,
                new Intent().putExtra("position", position).putExtra("learningNum", lesson));
        final TextView progress = (TextView) intro.findViewById(R.id.progress_text);
        // Start is tapped only once the hashKey has been stored and the progress text filled, so
        // the section has loaded by then.
        EntryTests.waitFor(() -> !"".equals(StaticData.GetInstance().hashKey) && progress.getText().length() > 0);
        EntryTests.click(intro, R.id.start_btn);
        // Returns the first step's intent without launching it, so the caller can check its class
        // with next.
        return shadowOf(intro).getNextStartedActivity();
    }

    static <T extends Activity> T next(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return EntryTests.launch(type, intent);
    }

    static int background(View view) {
        Drawable d = view.getBackground();
        // Gives 0 when there is no background, otherwise the drawable resource it was created
        // from, which tests compare with R.drawable ids.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    static TextView withText(List<TextView> views, String text) {
        for (TextView v : views) {
            if (text.equals(v.getText().toString())) return v;
        }
        throw new AssertionError("no view shows " + text);
    }

    @Test
    public void startScreenListsTheTabsAndOpensTheTabIntro() throws Exception {
        ProfileTests.newMember("study-start@example.com", 0);
        final StudyStartActivity start = EntryTests.launch(StudyStartActivity.class, new Intent().putExtra("lessonId", "1001"));
        final ListView tabs = (ListView) start.findViewById(R.id.listView);
        // Four tabs, in the order intro's positions use: vocabulary 0, expressions 1, video 2,
        // quizzes 3.
        EntryTests.waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 4);
        assertEquals("Good Morning", ((TextView) start.findViewById(R.id.titleField)).getText().toString());

        // getView builds the row for position 2 directly; clicking that row is how a tab opens its
        // intro.
        View videos = tabs.getAdapter().getView(2, null, tabs);
        assertEquals("Video", ((TextView) videos.findViewById(R.id.tabTitle)).getText().toString());
        assertTrue(videos.performClick());
        Intent intro = shadowOf(start).getNextStartedActivity();
        assertEquals(StudyIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(2, intro.getIntExtra("position", -1));
        assertEquals("1001", intro.getStringExtra("learningNum"));
        // studyXp, zeroed in setUp, is 10 after a tab is opened.
        assertEquals(10, data.studyXp);
    }

    @Test
    public void introLoadsTheSectionAndOpensItsFirstStep() throws Exception {
        ProfileTests.newMember("study-intro@example.com", 0);
        Intent first = intro(0, "1001");
        assertEquals(4, data.studyVocaInfoList.size());
        assertEquals("morning", data.studyVocaInfoList.get(0).getWordText());
        StudyVocabTotalActivity total = next(first, StudyVocabTotalActivity.class);
        assertEquals("2/7", ((TextView) total.findViewById(R.id.progress_text)).getText().toString());
        assertEquals("4 words in this lesson", ((TextView) total.findViewById(R.id.title_text)).getText().toString());

        // Tapping a word plays its pronunciation, a file the server hands out.
        String audio = data.studyVocaInfoList.get(1).getPronunciationFile();
        // The pronunciation URL is fetched directly to show that the server serves it as WAV
        // audio.
        HttpURLConnection file = (HttpURLConnection) new URL(audio).openConnection();
        assertEquals(200, file.getResponseCode());
        assertEquals("audio/wav", file.getContentType());
        ListView words = (ListView) total.findViewById(R.id.list_view);
        // Row 1 plays the word at index 1; the main looper is idled so pending work runs before
        // the player is checked.
        words.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(audio), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void videoWithoutSubtitlesStaysInTheSection() throws Exception {
        ProfileTests.newMember("study-nosub@example.com", 0);
        intro(2, "1003");
        assertEquals(2, data.studyVideoInfoList.size());
        assertEquals(0, data.studyVideoInfoList.get(1).getVideoSubtitleInfoList().size());
    }

    @Test
    public void vocabAnswerIsGradedAndNextGoesOn() throws Exception {
        ProfileTests.newMember("study-vocab@example.com", 0);
        StudyVocabTotalActivity total = next(intro(0, "1001"), StudyVocabTotalActivity.class);
        EntryTests.click(total, R.id.start_btn);
        // Start on the word list opens the first vocabulary question.
        StudyVocabActivity vocab = next(shadowOf(total).getNextStartedActivity(), StudyVocabActivity.class);

        assertEquals("morning", ((TextView) vocab.findViewById(R.id.voca_title)).getText().toString());
        // Four choices: the meanings of the lesson's words, the right one once.
        List<TextView> choices = new ArrayList<>();
        List<String> meanings = new ArrayList<>();
        for (int id : new int[]{R.id.voca_btn0, R.id.voca_btn1, R.id.voca_btn2, R.id.voca_btn3}) {
            choices.add((TextView) vocab.findViewById(id));
            meanings.add(choices.get(choices.size() - 1).getText().toString());
        }
        // Exactly one choice holds the right meaning and all four choices differ.
        assertEquals(1, Collections.frequency(meanings, "the early part of the day"));
        assertEquals(4, new HashSet<>(meanings).size());
        TextView right = withText(choices, "the early part of the day");
        TextView wrong = withText(choices, "before the usual time");

        // Tapping a wrong answer marks it wrong and also marks the right one as correct.
        assertTrue(wrong.performClick());
        assertEquals(R.drawable.study_button4_wrong, background(wrong));
        assertEquals(R.drawable.study_button4_correct, background(right));
        EntryTests.click(vocab, R.id.start_btn);
        Intent again = shadowOf(vocab).getNextStartedActivity();
        // Next opens another StudyVocabActivity and moves studyStep from 0 to 1.
        assertEquals(StudyVocabActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, data.studyStep);
    }

    @Test
    public void expressionSentenceIsCheckedWordByWord() throws Exception {
        ProfileTests.newMember("study-exp@example.com", 0);
        // Position 1 is the expression section: first the listening screen, then the word-building
        // screen.
        StudyExp2Activity listen = next(intro(1, "1001"), StudyExp2Activity.class);
        assertEquals("Good morning to you", ((TextView) listen.findViewById(R.id.title_text)).getText().toString());
        EntryTests.click(listen, R.id.start_btn);
        StudyExp1Activity build = next(shadowOf(listen).getNextStartedActivity(), StudyExp1Activity.class);

        List<TextView> tiles = new ArrayList<>();
        // Tiles are gathered once; later taps are looked up by their text.
        collect((ViewGroup) build.findViewById(R.id.word_btn_layout), tiles);
        // Placed out of order, so the check must show the incorrect panel along with the right
        // sentence.
        for (String word : new String[]{"to", "Good", "morning", "you"}) {
            assertTrue(withText(tiles, word).performClick());
        }
        View correct = build.findViewById(R.id.correct_layout);
        View incorrect = build.findViewById(R.id.incorrect_layout);
        EntryTests.click(build, R.id.start_btn);
        assertEquals(View.VISIBLE, incorrect.getVisibility());
        assertEquals("Good morning to you", ((TextView) build.findViewById(R.id.correct_textview)).getText().toString());

        // Take the answer back and place the words in order: graded again, only the right panel shows.
        for (String word : new String[]{"to", "you"}) {
            // The placed words are gathered again on each pass because taking one back changes the
            // result layout's children.
            List<TextView> placed = new ArrayList<>();
            collect((ViewGroup) build.findViewById(R.id.result_layout), placed);
            assertTrue(withText(placed, word).performClick());
        }
        // Adding "to" and "you" back after "Good morning" gives the sentence in the right order.
        for (String word : new String[]{"to", "you"}) {
            assertTrue(withText(tiles, word).performClick());
        }
        EntryTests.click(build, R.id.start_btn);
        assertEquals(View.VISIBLE, correct.getVisibility());
        assertEquals(View.GONE, incorrect.getVisibility());

        // The tap after a correct grade goes on to the next expression, with studyStep at 2.
        EntryTests.click(build, R.id.start_btn);
        assertEquals(StudyExp2Activity.class.getName(), shadowOf(build).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, data.studyStep);
    }

    @Test
    public void leavingWhileRecordingFreesTheRecorder() throws Exception {
        ProfileTests.newMember("study-record@example.com", 0);
        ActivityController<StudyExp2Activity> controller = Robolectric.buildActivity(StudyExp2Activity.class, intro(1, "1001")).setup();
        EntryTests.click(controller.get(), R.id.btn_1);
        // The recorder is a private field, read by reflection so its shadow state can be checked.
        Field field = StudyExp2Activity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(controller.get());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Start is tapped while recording, then the screen is torn down; the recorder must end
        // released, not left recording.
        EntryTests.click(controller.get(), R.id.start_btn);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void quizAnswersAreGradedUpToTheFinish() throws Exception {
        ProfileTests.newMember("study-quiz@example.com", 0);
        StudyQuizActivity quiz = next(intro(3, "1001"), StudyQuizActivity.class);
        assertEquals("2/4", ((TextView) quiz.findViewById(R.id.progress_text)).getText().toString());
        View picked = quiz.findViewById(R.id.answer_text1);
        assertTrue(picked.performClick());
        assertEquals(R.drawable.study_button4_wrong, background(picked));
        assertEquals(R.drawable.study_button4_correct, background(quiz.findViewById(R.id.answer_text2)));
        // Later taps do not change the answer.
        assertTrue(quiz.findViewById(R.id.answer_text3).performClick());
        // Only the first answer counts: the third answer must not be marked wrong after it.
        assertFalse(background(quiz.findViewById(R.id.answer_text3)) == R.drawable.study_button4_wrong);

        EntryTests.click(quiz, R.id.next_btn);
        StudyQuizActivity last = next(shadowOf(quiz).getNextStartedActivity(), StudyQuizActivity.class);
        assertTrue(last.findViewById(R.id.answer_text1).performClick());
        assertEquals(R.drawable.study_button4_correct, background(last.findViewById(R.id.answer_text1)));
        EntryTests.click(last, R.id.next_btn);
        Intent finish = shadowOf(last).getNextStartedActivity();
        assertEquals(StudyFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The finish screen learns which section ended from studyPosition, 3 for quizzes.
        assertEquals(3, finish.getIntExtra("studyPosition", -1));
    }

    @Test
    public void finishPostsTheSectionAndTheMainScreenShowsTheNewXp() throws Exception {
        String token = ProfileTests.newMember("study-finish@example.com", 0);
        final MainActivity main = MainActivityTest.launchMain();
        MainActivityTest.openMain(main);
        final TextView xp = (TextView) main.findViewById(R.id.xp_text_view);
        assertEquals("0", xp.getText().toString());

        // intro loads the quiz section into StaticData; the finish screen is then launched
        // directly instead of walking through the quiz.
        intro(3, "1001");
        StudyFinishActivity finish = EntryTests.launch(StudyFinishActivity.class, new Intent().putExtra("studyPosition", 3));
        // Posting the section raises the XP the main screen shows from 0 to 10.
        EntryTests.waitFor(() -> "10".equals(xp.getText().toString()));
        JSONArray tabs = new JSONArray(ProfileTests.get("learning/lessons/1001/progress", token));
        assertEquals("quizzes", tabs.getJSONObject(3).getString("tab_type"));
        // The server now stores the quizzes tab at 100.
        assertEquals(100, tabs.getJSONObject(3).getInt("tab_progress_rate"));

        // The ad delay of the profile has not passed: Continue just closes the screen.
        EntryTests.click(finish, R.id.start_btn);
        assertTrue(finish.isFinishing());

        // Past it, a user without a pass waits for the interstitial; none can be had here, so the
        // screen closes all the same.
        AdvertisingManager.delayTime = -1;
        final StudyFinishActivity later = EntryTests.launch(StudyFinishActivity.class, new Intent().putExtra("studyPosition", 0));
        EntryTests.click(later, R.id.start_btn);
        EntryTests.waitFor(later::isFinishing);
    }

    @Test
    public void emptySectionsGoStraightToTheirFinish() {
        // With every StaticData list empty, each step starts the finish at once and passes its own
        // section position.
        assertEquals(0, finishPosition(StudyVocabActivity.class));
        assertEquals(1, finishPosition(StudyExp1Activity.class));
        assertEquals(2, finishPosition(StudyVideoActivity.class));
        assertEquals(3, finishPosition(StudyQuizActivity.class));
    }

    private static int finishPosition(Class<? extends Activity> step) {
        // setUp has emptied the lists, so the step has nothing to show.
        Activity screen = EntryTests.launch(step, new Intent());
        Intent finish = shadowOf(screen).getNextStartedActivity();
        assertNotNull(finish);
        assertEquals(StudyFinishActivity.class.getName(), finish.getComponent().getClassName());
        return finish.getIntExtra("studyPosition", -1);
    }

    /**
     * Depth-first in child order, collecting TextViews (Buttons included, since they extend
     * TextView) and descending only into other ViewGroups.
     */
    static void collect(ViewGroup group, List<TextView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) out.add((TextView) child);
            else if (child instanceof ViewGroup) collect((ViewGroup) child, out);
        }
    }
}
