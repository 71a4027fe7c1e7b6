package com.solriren.b2b.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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
    }

    @Test
    public void lessonVideoPausesInTheBackgroundAndResumes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLearningActivity.class)
                .putExtra(NewLearningActivity.class.getSimpleName(), "1001");
        ActivityController<NewLearningActivity> controller = Robolectric.buildActivity(NewLearningActivity.class, intent).setup();
        final VideoPlayer player = (VideoPlayer) controller.get().findViewById(R.id.videoPlayer);
        NewScreens.waitFor(() -> ActivityEventRegistry.getInstance().currentLesson.videos != null && player.getPlayer() != null);

        controller.get().play();
        assertTrue(player.isPlaying());
        controller.pause().stop();
        assertFalse(player.isPlaying());
        controller.start().resume();
        assertTrue(player.isPlaying());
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
        int count = ActivityEventRegistry.getInstance().learningData.expressions.size();
        assertTrue(count > 1);

        String first = quiz.getText().toString();
        NewScreens.click(screen, R.id.nextButton);
        assertFalse(first.equals(quiz.getText().toString()));
        for (int i = 2; i < count; i++) {
            NewScreens.click(screen, R.id.nextButton);
        }
        assertFalse(screen.findViewById(R.id.nextButton).isEnabled());
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        controller.destroy();
    }
}
