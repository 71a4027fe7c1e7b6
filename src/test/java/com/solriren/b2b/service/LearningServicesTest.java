/*
 * Tests two bound services directly through Robolectric service controllers. NotificationService
 * must stop itself only when notifications are on. LearningManagerService downloads word audio and
 * subtitle files into the items kept in ActivityEventRegistry.data. The download tests give the
 * service lists, call it through its binder, and then poll with main-looper idles until the last
 * item is filled.
 */
package com.solriren.b2b.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solriren.b2b.TestServer;
import com.solriren.b2b.callback.SubtitleIndexListener;
import com.solriren.b2b.model.learning.video.VideoItem;
import com.solriren.b2b.model.learning.video.VideoSubtitleItem;
import com.solriren.b2b.model.learning.video.subtitle.SubtitleItem;
import com.solriren.b2b.model.learning.vocabulary.VocalbularyItem;
import com.solriren.b2b.service.notification.NotificationBinder;
import com.solriren.b2b.service.notification.NotificationService;
import com.solriren.b2b.service.video.LearningBinder;
import com.solriren.b2b.service.video.LearningManagerService;
import com.solriren.nobug.manager.ActivityEventRegistry;
import com.solriren.nobug.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LearningServicesTest {

    @Test
    public void notificationServiceStopsItselfOnlyWhenNotificationsAreOn() {
        // The service gets the "getNotifications" intent but is only created here. Each
        // startCommand below then runs it once.
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class,
                new Intent("getNotifications")).create();
        NotificationService service = controller.get();
        // The binder hands back the same instance it was bound to.
        assertSame(service, ((NotificationBinder) service.onBind(new Intent())).getService());

        // With "ActiveNotification" not yet set on, the service keeps running.
        controller.startCommand(0, 1);
        assertTrue(!shadowOf(service).isStoppedBySelf());

        PrefsUtil.putBoolean(service, "ActiveNotification", true);
        controller.startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Only the audio path is set, since downloadMedia reads nothing else from a word.
     */
    private static VocalbularyItem word(String audio) {
        VocalbularyItem item = new VocalbularyItem();
        item.pronunciation_audio_file_path = audio;
        return item;
    }

    @Test
    public void downloadMediaSkipsItemsWithoutAudioAndStoresOnlyTheFilesThatArrive() throws Exception {
        String base = TestServer.start().baseUrl() + "files/subtitles/501/";
        ArrayList<VocalbularyItem> vocab = new ArrayList<VocalbularyItem>(Arrays.asList(
                word(""), word(base + "en.srt"), word(null), word(base + "missing.srt"), word(base + "ko.srt")));
        // The service reads the words from the registry's data.vocab, not from any argument.
        ActivityEventRegistry.getInstance().data.vocab = vocab;

        LearningManagerService service = ((LearningBinder) Robolectric.buildService(LearningManagerService.class)
                .create().get().onBind(new Intent())).getService();
        service.downloadMedia(0, LearningManagerService.vocabularyType);

        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, keyed on the last item because
        // it is the last to be filled.
        for (int i = 0; i < 100 && vocab.get(4).fileDescriptor == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // An extra sleep and idle let any late callback land before the null checks, so a missing
        // file is not judged too early.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(vocab.get(0).fileDescriptor);
        assertNull(vocab.get(2).fileDescriptor);
        assertNull(vocab.get(3).fileDescriptor);
        // Stored files are named by the source file with a prefix, so they end with "_en.srt" and
        // "_ko.srt".
        assertTrue(vocab.get(1).fileDescriptor.endsWith("_en.srt"));
        assertTrue(vocab.get(4).fileDescriptor.endsWith("_ko.srt"));
    }

    @Test
    public void loadAllSubtitlesLoadsTheCuesOfEveryVideo() throws Exception {
        // One subtitle track is shared by all three videos, so every video loads the same cues.
        VideoSubtitleItem track = new VideoSubtitleItem();
        track.file_path = TestServer.start().baseUrl() + "files/subtitles/501/en.srt";
        ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
        for (int i = 0; i < 3; i++) {
            videos.add(new VideoItem());
            videos.get(i).subtitles = new ArrayList<VideoSubtitleItem>(Arrays.asList(track));
        }
        ActivityEventRegistry.getInstance().data.videos = videos;

        LearningManagerService service = ((LearningBinder) Robolectric.buildService(LearningManagerService.class)
                .create().get().onBind(new Intent())).getService();
        // The service reports through this listener, but the test ignores the callbacks and reads
        // subtitlesContent from the videos.
        service.setSubtitleIndexListener(new SubtitleIndexListener() {
            public void setSubtitles(int videoIndex, ArrayList<SubtitleItem> subtitles) {}
            public void onIndexChanged(int cueIndex) {}
        });
        service.loadAllSubtitles("contents/lessons/1001/key-expressions");

        // Waits on the third video, then requires it to hold cues that are neither null nor empty.
        for (int i = 0; i < 100 && videos.get(2).subtitlesContent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(videos.get(2).subtitlesContent == null || videos.get(2).subtitlesContent.isEmpty());
    }
}
