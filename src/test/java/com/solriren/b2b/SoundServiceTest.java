/*
 * Checks that study screens hand their playback to SoundService and that it drives the media
 * players. The service is set up directly and registered with the shadow application, so any bind
 * to SoundService returns its binder and screen and test share one instance. The first test
 * records every MediaPlayer as it is created and follows the sentence and recording players
 * through play, pause and release. The second sends volume keys to a vocabulary screen and reads
 * the music stream level back.
 */
package com.solriren.b2b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.solriren.b2b.Info.ExpresstionInfo;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.service.sound.SoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

/** The sounds of the study screens: SoundActivity binds SoundService, which plays them. */
@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {

    /**
     * Sentence audio source; it only needs media info registered under this string, never a real
     * download.
     */
    private static final String NATIVE = "https://sounds.example/good-morning.mp3";

    @Test
    public void expressionScreenPlaysTheSentenceAndTheRecordingWithIt() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order, so index 0 is the first one the service makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        android.app.Application app = RuntimeEnvironment.getApplication();
        String recording = app.getFilesDir() + "/recorded.mp4";
        for (String source : new String[]{NATIVE, recording}) {
            // Each source is given 2000 ms of duration and no preparation delay, so the shadow
            // player accepts it as a data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        SoundService service = Robolectric.setupService(SoundService.class);
        // From here on, binding to SoundService yields this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class), service.onBind(new Intent()));

        StaticData data = StaticData.GetInstance();
        // The expression screen reads its sentence from StaticData at studyStep, so the list is
        // reset to a single entry at index 0.
        data.studyStep = 0;
        data.studyExpresstionsInfoList.clear();
        data.studyExpresstionsInfoList.add(new ExpresstionInfo(1, 1, "", "Good morning to you", "", "", "", NATIVE, "", ""));
        StudyExp2Activity screen = EntryTests.launch(StudyExp2Activity.class, new Intent());

        // btn_0 plays the sentence on the first player created.
        EntryTests.click(screen, R.id.btn_0);
        ShadowMediaPlayer main = players.get(0);
        assertEquals(DataSource.toDataSource(NATIVE), main.getDataSource());
        assertEquals(STARTED, main.getState());

        // Record with btn_1, stop, then play with btn_3: the first player switches to the
        // recording file and a newly created player plays the sentence beside it.
        EntryTests.click(screen, R.id.btn_1);
        EntryTests.click(screen, R.id.stop_btn_layout);
        EntryTests.click(screen, R.id.btn_3);
        assertEquals(DataSource.toDataSource(recording), main.getDataSource());
        ShadowMediaPlayer second = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(NATIVE), second.getDataSource());
        assertEquals(STARTED, main.getState());
        assertEquals(STARTED, second.getState());

        // Pausing the service pauses the first player.
        service.pause();
        assertEquals(PAUSED, main.getState());

        // Playing the sentence alone lets the second player go.
        EntryTests.click(screen, R.id.btn_0);
        // END is the state a player reaches once released.
        assertEquals(END, second.getState());
    }

    @Test
    public void volumeKeysStepTheMusicVolume() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SoundService service = Robolectric.setupService(SoundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class), service.onBind(new Intent()));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 3 makes each step visible: one press up gives 4, two presses down give 2, so
        // every press moves the level by exactly one.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        StudyVocabTotalActivity screen = EntryTests.launch(StudyVocabTotalActivity.class, new Intent());
        // onKeyDown returns true, so the screen consumes the volume key itself.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
