/*
 * Exercises the lesson video screen and the expression quiz screen, both opened with lesson id
 * "1001" under an extra named after the activity's simple class name. setUp signs in a new member
 * and registers binders for the sound and learning services so the screens can bind them. Lesson
 * data arrives off the main thread, so each test first waits with NewScreens.waitFor until the
 * shared ActivityEventRegistry holds what it needs and the player exists. Only then does it drive
 * playback, keys or paging, and walk the controller through its lifecycle.
 */
package com.solriren.b2b.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solriren.b2b.R;
import com.solriren.b2b.activity.learning.NewLearningActivity;
import com.solriren.b2b.activity.learning.expressions.ExpressionActivity;
import com.solriren.nobug.manager.ActivityEventRegistry;
import com.solriren.nobug.view.player.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** learning/NewLearningActivity and learning/expressions/ExpressionActivity. */
@RunWith(RobolectricTestRunner.class)
public class LessonScreensTest {

    @Before
    public void setUp() {
        NewScreens.signIn();
        // Makes the screens' bindService calls connect to set-up SoundService and
        // LearningManagerService instances.
        NewScreens.serveServices();
    }

    @Test
    public void lessonVideoPausesInTheBackgroundAndResumes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLearningActivity.class)
                .putExtra(NewLearningActivity.class.getSimpleName(), "1001");
        ActivityController<NewLearningActivity> controller = Robolectric.buildActivity(NewLearningActivity.class, intent).setup();
        final VideoPlayer player = (VideoPlayer) controller.get().findViewById(R.id.videoPlayer);
        // play is only called once the lesson's videos are in the registry and the player has been
        // created.
        NewScreens.waitFor(() -> ActivityEventRegistry.getInstance().currentLesson.videos != null && player.getPlayer() != null);

        controller.get().play();
        assertTrue(player.isPlaying());
        // Pause then stop takes the screen to the background, and the player must stop; start then
        // resume must restart it without another play call.
        controller.pause().stop();
        assertFalse(player.isPlaying());
        controller.start().resume();
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void lessonVideoFollowsItsCuesPausesAtEachEndAndAnswersKeys() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLearningActivity.class)
                .putExtra(NewLearningActivity.class.getSimpleName(), "1001");
        ActivityController<NewLearningActivity> controller = Robolectric.buildActivity(NewLearningActivity.class, intent).setup();
        final NewLearningActivity screen = controller.get();
        final VideoPlayer player = (VideoPlayer) screen.findViewById(R.id.videoPlayer);
        // Waits until the first subtitle list has a cue with its key_expression set, since the
        // feedback check below reads that cue's expression.
        NewScreens.waitFor(() -> player.getPlayer() != null && ActivityEventRegistry.getInstance().getSubtitles(0) != null
                && ActivityEventRegistry.getInstance().getSubtitles(0).get(0).key_expression != null);

        // The first cue runs 1000-3000 ms: the service follows it and pauses just before its end.
        screen.play();
        // 2900 ms of virtual time brings playback close to the cue's 3000 ms end; waitFor then
        // lets the real-time sync run until the player has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        NewScreens.waitFor(() -> !player.isPlaying());
        int paused = player.getCurrentPosition();
        // The 2850–2990 window allows for the sync's step size while requiring the pause to land
        // before the 3000 ms end.
        assertTrue(paused >= 2850 && paused <= 2990);
        // Feedback shows the paused cue's key expression, which for this lesson begins with "Good
        // morning".
        NewScreens.click(screen, R.id.feedbackButton);
        assertTrue(((TextView) screen.findViewById(R.id.keyExpressionField)).getText().toString().startsWith("Good morning"));

        // A key goes to the media controller: right jumps 15 s ahead.
        View root = player.findViewById(R.id.root);
        // Focus is needed for the key to reach the media controller; dispatchKeyEvent returning
        // true shows it was handled.
        assertTrue(root.requestFocus());
        assertTrue(root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        // Example: paused at 2900 ms, one right press moves playback to 17900 ms.
        assertEquals(paused + 15000, player.getCurrentPosition());

        // At the end of the media the toggle shows the ended state (once the sync timer's pauses
        // from the first cue's end have run).
        Thread.sleep(150);
        NewScreens.idle();
        // Seeking 100 ms before the duration and then idling 200 ms guarantees the end is passed.
        player.seekTo(player.getDuration() - 100);
        screen.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ToggleButton toggle = (ToggleButton) player.findViewById(R.id.toggleButton);
        // The ended state shows as a toggle that is selected but not checked.
        assertTrue(toggle.isSelected() && !toggle.isChecked());
        controller.pause().stop().destroy();
    }

    @Test
    public void expressionsPageByPageThenComplete() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressionActivity.class)
                .putExtra(ExpressionActivity.class.getSimpleName(), "1001");
        ActivityController<ExpressionActivity> controller = Robolectric.buildActivity(ExpressionActivity.class, intent).setup();
        final ExpressionActivity screen = controller.get();
        final TextView quiz = (TextView) screen.findViewById(R.id.quizField);
        NewScreens.waitFor(() -> quiz.getText().length() > 0
                && ActivityEventRegistry.getInstance().learningData.expressions_hashKey != null);
        // At least two expressions are needed so the first next click can show a different quiz.
        int count = ActivityEventRegistry.getInstance().learningData.expressions.size();
        assertTrue(count > 1);

        String first = quiz.getText().toString();
        NewScreens.click(screen, R.id.nextButton);
        assertFalse(first.equals(quiz.getText().toString()));
        // Starts at 2 because one click already showed the second page; for count 4, the loop adds
        // clicks at i = 2 and 3, making three clicks in all, and page 4 of 4 is showing.
        for (int i = 2; i < count; i++) {
            NewScreens.click(screen, R.id.nextButton);
        }
        // On the last page the next button is disabled.
        assertFalse(screen.findViewById(R.id.nextButton).isEnabled());
        screen.onBackPressed();
        // Back from the finished quiz hands RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        controller.destroy();
    }
}
