/*
 * Robolectric tests of the study video screen. They cover subtitles loading and tracking playback,
 * seeking from a tapped line or the controller's seek bar, the subtitle mode picker, the
 * next-video button with its ad gate, landscape rotation, and SRT parsing. Every test shares the
 * StaticData singleton, so setUp puts its step, hash key and video list back to a known state.
 * openVideo is the common entry point: it registers a member, walks the intro into the video
 * screen, and returns only once the captions are ready.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solriren.b2b.SubtitleParser.Caption;
import com.solriren.b2b.SubtitleParser.FormatSRT;
import com.solriren.b2b.SubtitleParser.TimedTextObject;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.manager.AdvertisingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyVideoActivityTest {

    /**
     * StaticData.GetInstance() returns one instance for the whole test JVM, so anything a test
     * leaves in it would reach the next test without the reset below.
     */
    private final StaticData data = StaticData.GetInstance();

    @Before
    public void setUp() {
        // The ad-gate test adds a video and advances studyStep, so each test starts again at step
        // 0 with an empty video list.
        data.studyStep = 0;
        data.hashKey = "";
        data.studyVideoInfoList.clear();
    }

    /**
     * Registers a new member under the given email and moves from the intro built by
     * StudyFlowTest.intro(2, "1001") to the video screen. It returns only after the subtitle list
     * shows its lines, so callers never race the asynchronous loading.
     */
    private StudyVideoActivity openVideo(String email) throws Exception {
        ProfileTests.newMember(email, 0);
        final StudyVideoActivity video = StudyFlowTest.next(StudyFlowTest.intro(2, "1001"), StudyVideoActivity.class);
        final ListView lines = (ListView) video.findViewById(R.id.list_view);
        // Both conditions must hold in the same poll: three rows in the adapter and the progress
        // bar gone.
        EntryTests.waitFor(() -> lines.getAdapter().getCount() == 3
                && video.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return video;
    }

    /**
     * Asks the adapter for a new row view rather than a laid-out child, so the text reflects the
     * adapter's current mode even for rows not on screen.
     */
    private static String line(ListView lines, int row) {
        return ((TextView) lines.getAdapter().getView(row, null, lines).findViewById(R.id.subText)).getText().toString();
    }

    @Test
    public void subtitlesLoadAndFollowPlayback() throws Exception {
        StudyVideoActivity video = openVideo("video-follow@example.com");
        ListView lines = (ListView) video.findViewById(R.id.list_view);
        VideoView player = (VideoView) video.findViewById(R.id.video_view);
        TextView caption = (TextView) video.findViewById(R.id.subTitleField);

        // Seeking to 4000 ms and letting 600 ms of main-looper time pass gives the screen's
        // playback tracking time to run. At 4000 ms the second cue (index 1) is current.
        player.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, StudyVideoActivity.currentSubPosition);
        // The overlay caption joins the English and Korean text of the cue with no separator.
        assertEquals("You are up early today.오늘 일찍 일어나셨네요.", caption.getText().toString());

        // The first line is reached too.
        player.seekTo(1500);
        // Tracking also works when seeking backwards: 1500 ms falls in the first cue, index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, StudyVideoActivity.currentSubPosition);
        assertEquals("Good morning, neighbor!안녕하세요, 이웃님!", caption.getText().toString());

        // Tapping a line seeks the video to it.
        lines.performItemClick(null, 2, 2);
        // Tapping row 2 seeks the player to that cue's start, 6500 ms.
        assertEquals(6500, player.getCurrentPosition());

        // Dragging the controller's seek bar seeks the video too.
        Field controller = StudyVideoActivity.class.getDeclaredField("mediaController");
        controller.setAccessible(true);
        SeekBar bar = (SeekBar) ((View) controller.get(video)).findViewById(
                video.getResources().getIdentifier("mediacontroller_progress", "id", "android"));
        // A known duration lets bar progress map to time: progress 800 out of the controller's
        // 1000 steps of a 10000 ms video gives 8000 ms.
        shadowOf(player).setDuration(10000);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 800, true);
        assertEquals(8000, player.getCurrentPosition());
    }

    @Test
    public void subtitleModePickerSwitchesLanguageOrHidesTheList() throws Exception {
        StudyVideoActivity video = openVideo("video-mode@example.com");
        ListView lines = (ListView) video.findViewById(R.id.list_view);
        ListView modes = (ListView) video.findViewById(R.id.listView);

        // The picker layout offers four modes, and picking one hides the picker again. Mode 1
        // shows only English, mode 2 only Korean, and mode 3 makes the subtitle list INVISIBLE
        // rather than GONE.
        EntryTests.click(video, R.id.sub_text_btn);
        assertEquals(View.VISIBLE, video.findViewById(R.id.sub_mother_layout).getVisibility());
        assertEquals(4, modes.getAdapter().getCount());
        // The real row view is passed along with the position, so the click listener receives a
        // view from the adapter.
        modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
        assertEquals(View.GONE, video.findViewById(R.id.sub_mother_layout).getVisibility());
        assertEquals("Good morning, neighbor!", line(lines, 0));
        modes.performItemClick(modes.getAdapter().getView(2, null, modes), 2, 2);
        assertEquals("안녕하세요, 이웃님!", line(lines, 0));
        modes.performItemClick(modes.getAdapter().getView(3, null, modes), 3, 3);
        assertEquals(View.INVISIBLE, lines.getVisibility());
    }

    @Test
    public void nextVideoWaitsForTheAdGateOnlyOnceTheDelayHasPassed() throws Exception {
        StudyVideoActivity video = openVideo("video-ad@example.com");
        // A second video in the section.
        data.studyVideoInfoList.add(data.studyVideoInfoList.get(0));
        AdvertisingManager.setup();

        // A 300 ms delay that has not yet passed makes isShowAd false, so the next screen opens
        // directly without the ad gate.
        AdvertisingManager.delayTime = 300;
        assertFalse(AdvertisingManager.isShowAd());
        EntryTests.click(video, R.id.next_btn);
        assertEquals(StudyVideoActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        // Past the delay a user without a pass goes through the ad services; none answers here,
        // so the next video still opens.
        data.studyStep = 0;
        // Launched with an empty intent: the screen takes the section's state from StaticData.
        StudyVideoActivity second = EntryTests.launch(StudyVideoActivity.class, new Intent());
        // A delay of -1 counts as already passed, so isShowAd becomes true and the click goes
        // through the ad services first.
        AdvertisingManager.delayTime = -1;
        assertTrue(AdvertisingManager.isShowAd());
        EntryTests.click(second, R.id.next_btn);
        EntryTests.nextStarted(second);
        assertEquals(1, data.studyStep);
    }

    @Test
    public void rotationShowsTheLandscapeCaptionAndKeepsThePosition() throws Exception {
        ProfileTests.newMember("video-rotate@example.com", 0);
        // Built through an ActivityController rather than the shared helpers, so the same
        // controller can recreate the activity on the configuration change.
        ActivityController<StudyVideoActivity> controller = Robolectric.buildActivity(StudyVideoActivity.class,
                StudyFlowTest.intro(2, "1001")).setup();
        ((VideoView) controller.get().findViewById(R.id.video_view)).seekTo(4000);

        // "+land" adds the landscape qualifier to the current ones, and configurationChange
        // applies the resulting configuration to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        StudyVideoActivity turned = controller.get();
        // In landscape the title bar is hidden and the overlay caption is shown. The 4000 ms
        // position survives the recreation.
        assertEquals(View.GONE, turned.findViewById(R.id.titleBar).getVisibility());
        assertEquals(View.VISIBLE, turned.findViewById(R.id.subTitleField).getVisibility());
        assertEquals(4000, ((VideoView) turned.findViewById(R.id.video_view)).getCurrentPosition());
        // The controller was built here, so the test drives its lifecycle to the end itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void srtCuesAreReadInTimeOrderWithTheirLinesJoined() throws Exception {
        // The input mixes a byte order mark, CRLF and LF line endings, cues out of order (2 before
        // 1), a two-line cue and an hour field. 00:01:02,050 is 60000 + 2000 + 50 = 62050 ms, and
        // 01:00:00,000 is 3600000 ms.
        String srt = "\uFEFF2\r\n00:00:03,500 --> 00:00:06,000\r\nsecond\r\n\r\n"
                + "1\n00:00:01,000 --> 00:00:03,000\nfirst line\nsecond line\n\n"
                + "3\n00:01:02,050 --> 01:00:00,000\nlast\n";
        TimedTextObject parsed = new FormatSRT().parseFile("x.srt", new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));
        // The index-based checks rely on captions.values() coming out in start-time order (1000,
        // 3500, 62050), not file order.
        ArrayList<Caption> cues = new ArrayList<>(parsed.captions.values());
        assertEquals(3, cues.size());
        // The lines of a multi-line cue are joined with "<br />".
        assertEquals("first line<br />second line", cues.get(0).content);
        assertEquals(1000, cues.get(0).start.mseconds);
        assertEquals(3500, cues.get(1).start.mseconds);
        assertEquals(62050, cues.get(2).start.mseconds);
        assertEquals(3600000, cues.get(2).end.mseconds);
    }
}
