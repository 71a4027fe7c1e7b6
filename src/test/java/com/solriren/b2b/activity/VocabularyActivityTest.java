/*
 * Runs VocabularyActivity through a whole word lesson with a signed-in user and the learning
 * services served by NewScreens. setUp clears the shared vocab list, registers the activity with
 * ServiceRegistry, starts it, and waits until the pager has an adapter and the step's hash key has
 * arrived. tearDown destroys the activity, unregisters it and clears vocab again, so no test sees
 * another's words. The tests cover paging and completion, audio downloads, and leaving early,
 * including after a failed load.
 */
package com.solriren.b2b.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;
import com.solriren.b2b.activity.learning.vocabulary.VocabularyActivity;
import com.solriren.b2b.model.learning.vocabulary.VocalbularyItem;
import com.solriren.nobug.manager.ActivityEventRegistry;
import com.solriren.nobug.manager.ServiceRegistry;
import com.solriren.nobug.view.viewpager.NonViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VocabularyActivityTest {
    /**
     * Kept as a field so tearDown can destroy whichever activity the test last built, including
     * the one rebuilt after a failed load.
     */
    private ActivityController<VocabularyActivity> controller;
    private VocabularyActivity screen;
    private NonViewPager pager;

    @Before
    public void setUp() throws Exception {
        NewScreens.signIn();
        NewScreens.serveServices();
        // A list left from an earlier test would stand in for the server's words. Clearing it
        // forces this activity to load its own.
        ActivityEventRegistry.getInstance().learningData.vocab = null;
        // The lesson id "1001" travels in an extra keyed by the activity's simple name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VocabularyActivity.class)
                .putExtra(VocabularyActivity.class.getSimpleName(), "1001");
        controller = Robolectric.buildActivity(VocabularyActivity.class, intent);
        // The home screen keeps the learning service bound.
        ServiceRegistry.getInstance().register(controller.get());
        controller.setup();
        screen = controller.get();
        pager = (NonViewPager) screen.findViewById(R.id.view_pager);
        // Both conditions are needed. The adapter can exist before the hash key is stored in
        // ActivityEventRegistry, and the tests rely on both.
        NewScreens.waitFor(() -> pager.getAdapter() != null
                && ActivityEventRegistry.getInstance().learningData.vocabulary_hashKey != null);
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Undoes the registration from setUp. Otherwise the next test's activity would be
        // registered while this one's entry is still present.
        ServiceRegistry.getInstance().unregister();
        ActivityEventRegistry.getInstance().learningData.vocab = null;
    }

    @Test
    public void wordsStepByStepThenCompleteOnTheSummary() {
        // Four words and the summary page; the step's hash key came from the server.
        assertEquals(5, pager.getAdapter().getCount());
        View next = screen.findViewById(R.id.nextButton);
        View previous = screen.findViewById(R.id.previousButton);
        // Previous stays disabled on page 0 because there is no earlier word to go back to.
        assertFalse(previous.isEnabled());

        NewScreens.click(next);
        assertEquals(1, pager.getCurrentItem());
        // A word whose audio cannot play here is done as soon as it is shown, so Next is on again.
        assertTrue(next.isEnabled());
        NewScreens.click(previous);
        assertEquals(0, pager.getCurrentItem());

        NewScreens.click(next);
        NewScreens.click(next);
        NewScreens.click(next);
        NewScreens.click(next);
        // One click from page 0 reaches page 1, and four more would pass page 4, so the pager must
        // stop at the summary page. The step buttons are hidden there.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.GONE, screen.findViewById(R.id.stepButtonBar).getVisibility());
        screen.onBackPressed();
        // Back on the summary page completes the lesson. It finishes at once with RESULT_OK and
        // shows no dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wordsAudioIsDownloadedForTheLesson() throws Exception {
        ArrayList<VocalbularyItem> vocab = ActivityEventRegistry.getInstance().learningData.vocab;
        // The list is read once, before the wait, so the loop watches the same objects the service
        // fills. A word is done when its fileDescriptor holds a local path.
        NewScreens.waitFor(() -> vocab.stream().allMatch(word -> word.fileDescriptor != null));
        for (VocalbularyItem word : vocab) {
            // Each path must name a file that exists and is not empty, not merely a set field.
            assertTrue(new File(word.fileDescriptor).length() > 0);
        }
    }

    @Test
    public void backBeforeTheEndAsksThenLeavesWithoutResult() {
        // Back before the summary does not finish the screen. It opens a dialog warning that the
        // XP bonus is not ready yet.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_message);
        assertEquals(screen.getString(R.string.vocabulary_xp_bonus_not_ready_continue), message.getText().toString());
        NewScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_ok));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Leaving early keeps the loaded words in the registry; only tearDown clears them.
        assertNotNull(ActivityEventRegistry.getInstance().learningData.vocab);
    }

    @Test
    public void backAfterAFailedLoadStillAsksThenLeaves() throws Exception {
        // The first activity is destroyed and vocab is cleared, so the rebuilt screen has no data
        // and must request it.
        controller.destroy();
        ActivityEventRegistry.getInstance().learningData.vocab = null;
        // Port 1 on the loopback address refuses connections, so the word request fails.
        System.setProperty("b2b.api.host", "http://127.0.0.1:1/");
        controller = Robolectric.buildActivity(VocabularyActivity.class, screen.getIntent()).setup();
        final VocabularyActivity failed = controller.get();
        // The hidden progress bar is the only sign the failed load has ended.
        NewScreens.waitFor(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The server is started only after the failure has been seen, so the rebuilt screen's load
        // has already failed against the closed port.
        TestServer.start();
        failed.onBackPressed();
        // Even with no words loaded, back still asks first, and OK then finishes the screen.
        NewScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_ok));
        assertTrue(failed.isFinishing());
    }
}
