/*
 * Tests the course screen while a home screen runs beside it, since the home screen answers the
 * course screen's trial and beat requests. setUp signs in, waits for the member's trial to load,
 * and opens course "101". The tests then open a lesson by starting the trial, by spending a beat
 * once the trial has ended, or land on the store when no beats remain. Dialogs are confirmed
 * through their OK button, and both screens are destroyed after each test.
 */
package com.solriren.b2b.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;
import com.solriren.b2b.activity.main.CourseActivity;
import com.solriren.b2b.activity.main.MainActivity;
import com.solriren.b2b.constant.extra.IntentKeys;
import com.solriren.b2b.event.LearningProgressEvent;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.learning.course.lesson.LessonItem;
import com.solriren.b2b.model.profile.TrialItem;
import com.solriren.nobug.util.PrefsUtil;
import com.solriren.nobug.util.ProgressDialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {
    /**
     * Kept alive for the whole test, because the course screen depends on it. Destroyed in
     * tearDown after the course screen.
     */
    private ActivityController<MainActivity> home;
    private ActivityController<CourseActivity> course;
    private String token;

    @Before
    public void setUp() throws Exception {
        token = NewScreens.signIn();
        NewScreens.serveServices();
        Context ctx = RuntimeEnvironment.getApplication();
        // Stored before the home screen is built, so its start-up reads the flag as already set.
        PrefsUtil.putBoolean(ctx, "isAskedNotification", true);
        // The home screen answers the course screen's trial and beat requests.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // The trial comes from the server. Later checks on the trial need it to be loaded first.
        NewScreens.waitFor(() -> SessionManager.getInstance().getUser().trial != null);
        // One second of looper time lets the home screen's posted start-up work run. The progress
        // spinner it leaves is then dismissed so it does not hide the course dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ProgressDialogs.dismiss();

        Intent intent = new Intent(ctx, CourseActivity.class).putExtra(IntentKeys.COURSE_NO, "101");
        course = Robolectric.buildActivity(CourseActivity.class, intent).setup();
        final ListView list = (ListView) course.get().findViewById(R.id.listView);
        // The lesson list fills asynchronously; tests start only once it has an adapter.
        NewScreens.waitFor(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        course.destroy();
        home.destroy();
    }

    private LessonItem tapLesson(int position) {
        ListView list = (ListView) course.get().findViewById(R.id.listView);
        // Clicks with no view and id 0, then idles so the dialog or start the click triggers has
        // run before the item is read.
        list.performItemClick(null, position, 0);
        NewScreens.idle();
        return (LessonItem) list.getItemAtPosition(position);
    }

    private void confirm() {
        // Presses OK on the newest alert dialog.
        NewScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_ok));
    }

    @Test
    public void courseListsItsLessons() {
        assertEquals("Daily Talk", ((TextView) course.get().findViewById(R.id.titleField)).getText().toString());
        assertEquals(2, ((ListView) course.get().findViewById(R.id.listView)).getCount());
    }

    @Test
    public void trialStartThenBeatUseOpenTheLesson() throws Exception {
        // Unused trial: confirming starts it through the home screen, then the lesson opens in trial mode.
        LessonItem first = tapLesson(0);
        confirm();
        Intent lesson = NewScreens.nextStarted(course.get());
        // The lesson screen receives the tapped lesson's id as "lessonId".
        assertEquals(first.id, lesson.getStringExtra("lessonId"));
        assertTrue(SessionManager.getInstance().trialMode);
        assertTrue(SessionManager.getInstance().getUser().trial.isUsed());

        // Trial over: a locked lesson costs a beat, spent on the server, then the lesson opens.
        TrialItem trial = SessionManager.getInstance().getUser().trial;
        // An end time in the past makes the trial count as over.
        trial.end_time = "2000-01-01 00:00:00";
        // The home's trial timer (every second) now shows its beat guide: put it away first.
        final String guide = course.get().getString(R.string.core_beat_guide_message);
        // A dialog that is null or already dismissed counts as not yet shown. Only the guide
        // message itself ends the wait.
        NewScreens.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            View message = shown == null || !shown.isShowing() ? null : shown.findViewById(R.id.core_alert_message);
            return message != null && guide.equals(((TextView) message).getText().toString());
        });
        ProgressDialogs.dismiss();
        LessonItem locked = tapLesson(1);
        assertTrue(locked.isLock());
        confirm();
        lesson = NewScreens.nextStarted(course.get());
        assertEquals(locked.id, lesson.getStringExtra("lessonId"));
        assertFalse(SessionManager.getInstance().trialMode);
        String beat = TestServer.server().request("GET", "user/beat", token, null)[1];
        // The server's reply is used as the failure message, so a wrong count is visible in the
        // report.
        assertTrue(beat, beat.contains("\"cnt\":2"));
    }

    @Test
    public void lessonOpenWithNoLessonChosenIsIgnored() {
        // The event is posted with no lesson tapped first, and must not start any screen.
        course.get().onLearningProgressEvent(new LearningProgressEvent(LearningProgressEvent.LESSON_OPEN));
        assertNull(shadowOf(course.get()).getNextStartedActivity());
    }

    @Test
    public void noBeatLeftOffersTheStore() throws Exception {
        // A used, expired trial and zero beats together leave no way to open the locked lesson, so
        // confirming leads to the store screen.
        SessionManager.getInstance().getUser().trial.used = "Y";
        SessionManager.getInstance().getUser().trial.end_time = "2000-01-01 00:00:00";
        SessionManager.getInstance().getUser().beat.cnt = 0;
        tapLesson(1);
        confirm();
        assertEquals("com.solriren.b2b.activity.express.ExpressActivity",
                NewScreens.nextStarted(course.get()).getComponent().getClassName());
    }
}
