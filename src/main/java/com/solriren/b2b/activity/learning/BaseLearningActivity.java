/*
 * Ties a video player, a bound LearningManagerService and a small audio player into one lesson
 * screen. initData binds the service and either sets the player up from cached videos or fetches
 * them. loadSubtitles goes through only once both the service connection and the video list exist,
 * so whichever of the two arrives last triggers it. The service reports back through
 * PlayerController and SubtitleIndexListener, and cueIndex, written on the UI thread, is what
 * onFeedbackClicked reads. onDestroy releases both players and unbinds, undoing initData.
 */
package com.solriren.b2b.activity.learning;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayer;
import com.solriren.b2b.R;
import com.solriren.b2b.callback.SubtitleIndexListener;
import com.solriren.b2b.callback.FeedbackListener;
import com.solriren.b2b.callback.PlayerController;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.learning.video.KeyExpressionItem;
import com.solriren.b2b.model.learning.video.VideoItem;
import com.solriren.b2b.model.learning.video.VideoSubtitleItem;
import com.solriren.b2b.model.learning.video.subtitle.SubtitleItem;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.b2b.service.video.LearningBinder;
import com.solriren.b2b.service.video.LearningManagerService;
import com.solriren.nobug.activity.BaseActivity;
import com.solriren.nobug.manager.ActivityEventRegistry;
import com.solriren.nobug.view.player.VideoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Video lesson screen: plays the lesson's videos (ActivityEventRegistry currentLesson.videos,
 * loaded here when absent) in videoPlayer, from the first one. LearningManagerService, bound while
 * the screen lives, loads the subtitles and key expressions, follows the cue under the player and
 * pauses it at each cue's end. The player's feedback button shows the current cue's key
 * expression and plays its audio through audioPlayer. The lesson key comes in the String extra
 * named after the screen's class (as the other lesson steps do).
 */
public class BaseLearningActivity extends BaseActivity implements PlayerController, FeedbackListener, SubtitleIndexListener {

    protected VideoPlayer videoPlayer;
    /**
     * Created with the screen, so pause and release work before any feedback audio has been
     * played.
     */
    protected AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * Read once in initData and used to build the videos and key-expressions request paths.
     */
    protected String lessonKey;

    private TextView keyExpressionField;
    private LearningManagerService learningService;
    /**
     * Stays -1 until the service reports a cue. onFeedbackClicked treats any value outside the cue
     * list as no cue.
     */
    private int cueIndex = -1;

    /**
     * Connects the service back to this screen once the binding completes, then hands it the
     * player. On disconnect the reference is dropped so loadSubtitles skips the service.
     */
    private final ServiceConnection learningConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            learningService = ((LearningBinder) service).getService();
            learningService.setPlayerController(BaseLearningActivity.this);
            learningService.setSubtitleIndexListener(BaseLearningActivity.this);
            learningService.attachPlayer(videoPlayer);
            // Covers videos that were already in the lesson before the binding completed;
            // otherwise loadVideos makes this call once its answer arrives.
            loadSubtitles();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            learningService = null;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_learning;
    }

    @Override
    public void findViews() {
        super.findViews();
        videoPlayer = (VideoPlayer) findViewById(R.id.videoPlayer);
        keyExpressionField = (TextView) findViewById(R.id.keyExpressionField);
    }

    @Override
    public void initData() {
        super.initData();
        ActivityEventRegistry.getInstance().register(this);
        // getClass() is the runtime class, so a subclass reads the extra named after itself rather
        // than after this class.
        lessonKey = getIntent().getStringExtra(getClass().getSimpleName());
        // BIND_AUTO_CREATE starts the service if it is not running. The connection callback comes
        // later on the main thread, so learningService is still null for the rest of initData.
        bindService(new Intent(this, LearningManagerService.class), learningConnection, BIND_AUTO_CREATE);

        if (ActivityEventRegistry.getInstance().currentLesson.videos == null) {
            loadVideos();
        } else {
            // Cached videos let the player start at once from video index 0, with this screen
            // passed for both listener arguments.
            videoPlayer.setup(0, this, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Both players are released before unbinding, so no playback outlives the screen.
        // Unregistering comes last, just before the base teardown.
        videoPlayer.release();
        audioPlayer.release();
        unbindService(learningConnection);
        ActivityEventRegistry.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * GET /contents/lessons/{lesson}/videos: each row's video_name is the video's URL and
     * video_subtitle_file maps subtitle keys to .srt URLs.
     */
    private void loadVideos() {
        // The language and service codes are read from AuthHelper each time the request is built.
        String path = "/contents/lessons/" + lessonKey + "/videos?language_code=" + AuthHelper.getLanguageCode(this)
                + "&service_code=" + AuthHelper.getAuthKey(this);
        // A Handler made with no arguments uses the current thread's looper. Since it is built on
        // the UI thread here, handleMessage may touch views.
        Communicator.getHttpsWithToken(this, path, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HttpResult result = (HttpResult) msg.getData().getSerializable(Communicator.RESULT_KEY);
                // A rejected result or a closing screen drops the answer and leaves the lesson's
                // videos unset.
                if (!Communicator.confirmedResult(BaseLearningActivity.this, result) || isFinishing()) {
                    return;
                }
                ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
                try {
                    JSONArray array = new JSONArray(result.response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        VideoItem video = new VideoItem();
                        video.tab_type = "videos";
                        video.file_path = row.getString("video_name");
                        video.subtitles = new ArrayList<VideoSubtitleItem>();
                        JSONObject files = row.optJSONObject("video_subtitle_file");
                        // A row without a subtitle object still gets an empty subtitle list, never
                        // null.
                        Iterator<String> keys = files == null ? null : files.keys();
                        while (keys != null && keys.hasNext()) {
                            VideoSubtitleItem subtitle = new VideoSubtitleItem();
                            subtitle.language = keys.next();
                            subtitle.file_path = files.getString(subtitle.language);
                            video.subtitles.add(subtitle);
                        }
                        videos.add(video);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty result leaves currentLesson.videos null, so the player is not set up
                // and the next initData fetches again.
                if (!videos.isEmpty()) {
                    ActivityEventRegistry.getInstance().currentLesson.videos = videos;
                    // A player built by an earlier resume has no video yet: start over with one.
                    videoPlayer.release();
                    videoPlayer.setup(0, BaseLearningActivity.this, BaseLearningActivity.this);
                    loadSubtitles();
                }
            }
        });
    }

    /**
     * Once both the service and the lesson's videos are there, the service loads their cues and
     * key expressions into the lesson.
     */
    private void loadSubtitles() {
        // Called from both the service connection and loadVideos; the guard lets only the later of
        // the two go through.
        if (learningService != null && ActivityEventRegistry.getInstance().currentLesson.videos != null) {
            learningService.loadAllSubtitles("contents/lessons/" + lessonKey + "/key-expressions");
        }
    }

    //---------------------------------------------------------------------
    // SubtitleIndexListener (called from the service's threads)
    //---------------------------------------------------------------------
    @Override
    public void setSubtitles(int videoIndex, ArrayList<SubtitleItem> subtitles) {
        // The cues are kept in the lesson (ActivityEventRegistry); the feedback reads them there.
    }

    @Override
    public void onIndexChanged(final int cueIndex) {
        // cueIndex is written only on the UI thread, the same thread onFeedbackClicked reads it
        // on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseLearningActivity.this.cueIndex = cueIndex;
            }
        });
    }

    //---------------------------------------------------------------------
    // PlayerController
    //---------------------------------------------------------------------
    @Override
    public void play() {
        // Feedback audio stops before the video resumes, so the two never sound together.
        audioPlayer.pause();
        videoPlayer.play();
    }

    /**
     * Also called by LearningManagerService's sync timer at a cue's end, so it runs on the UI thread.
     */
    @Override
    public void pause() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoPlayer.pause();
            }
        });
    }

    @Override
    public void seekTo(int ms) {
        // Passed straight to the player without switching threads.
        videoPlayer.seekTo(ms);
    }

    /**
     * Once the video is ready again the key expression shown by the feedback button is put away.
     */
    @Override
    public void onPlaybackStateChanged(int exoState) {
        // Buffering, ended and idle states leave the expression and its audio as they are.
        if (exoState == ExoPlayer.STATE_READY) {
            audioPlayer.pause();
            keyExpressionField.setText("");
        }
    }

    @Override
    public void onPlayerError(String message) {
        // The message is only shown briefly; the player is left as it is.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //---------------------------------------------------------------------
    // FeedbackListener
    //---------------------------------------------------------------------
    /**
     * Pauses the video and shows the key expression of the current cue, playing its audio.
     */
    @Override
    public void onFeedbackClicked() {
        // The video is paused first so it stays still while the expression audio plays.
        videoPlayer.pause();
        // Looked up by the player's current video index, so the cue index from the service applies
        // to that video's cue list.
        ArrayList<SubtitleItem> cues = ActivityEventRegistry.getInstance().getSubtitles(videoPlayer.videoIndex);
        // For example with 5 cues, cueIndex -1 or 5 gives null and clears the field. A cueIndex of
        // 2 gives the third cue's key expression, which may itself be null.
        KeyExpressionItem current = cues != null && cueIndex >= 0 && cueIndex < cues.size()
                ? cues.get(cueIndex).key_expression : null;
        if (current == null) {
            keyExpressionField.setText("");
            return;
        }
        keyExpressionField.setText(current.expression + "\n" + current.expression_txt_trans);
        // A null or empty audio address only stops any earlier clip.
        audioPlayer.play(current.expression_aud);
    }

    /**
     * Plays one audio file at a time; pause and release are safe in every state.
     */
    protected static class AudioPlayer {
        private MediaPlayer player;

        /**
         * Releasing first frees any earlier clip, so a second tap restarts playback instead of
         * overlapping it.
         */
        public void play(String url) {
            release();
            if (url == null || url.length() == 0) {
                return;
            }
            try {
                player = new MediaPlayer();
                player.setDataSource(url);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Preparing asynchronously keeps the UI thread free while the address loads, and
                // onPrepared starts playback once it is ready.
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // Releasing on failure leaves player null, the same state as before any play.
                release();
            }
        }

        public void pause() {
            try {
                // isPlaying throws IllegalStateException when the MediaPlayer is in an error
                // state, hence the catch.
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        public void release() {
            if (player != null) {
                // Setting the field to null after release keeps a later pause or release from
                // touching a released MediaPlayer.
                player.release();
                player = null;
            }
        }
    }
}
