/*
 * Bound service that loads subtitles, key expressions and audio for the videos, expressions and
 * vocabulary held in ActivityEventRegistry's data. loadAllSubtitles walks the videos one at a time
 * through chained AsyncTasks: each SRT file becomes SubtitleItems stored on its video and handed
 * to the SubtitleIndexListener, and key expressions matched by start time are attached later.
 * downloadMedia walks one list the same way, saving each audio file under DOWNLOAD_PATH and
 * recording its path on the item. attachPlayer starts a 50 ms timer that reports the current cue
 * and pauses near each cue end; unbinding stops it and deletes the download folder.
 */
package com.solriren.b2b.service.video;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import com.solriren.b2b.callback.PlayerController;
import com.solriren.b2b.callback.SubtitleIndexListener;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.model.learning.expression.ExpressionItem;
import com.solriren.b2b.model.learning.video.KeyExpressionGroupItem;
import com.solriren.b2b.model.learning.video.KeyExpressionItem;
import com.solriren.b2b.model.learning.video.VideoItem;
import com.solriren.b2b.model.learning.video.subtitle.SubtitleItem;
import com.solriren.b2b.model.learning.vocabulary.VocalbularyItem;
import com.solriren.b2b.srtparser.SrtParser;
import com.solriren.b2b.srtparser.SubtitleEntry;
import com.solriren.nobug.manager.ActivityEventRegistry;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.view.player.VideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LearningManagerService extends Service {

    /**
     * Type codes for downloadMedia and downloadNext; only expressionType is tested, so any value
     * other than 1 selects the vocabulary list.
     */
    public static int vocabularyType = 0;
    public static int expressionType = 1;
    private LearningBinder binder;
    private Timer timer;
    /**
     * The task scheduled on timer; both are null when no sync is running, and cancelTimer returns
     * them to that state.
     */
    private SubtitleSyncTask subtitleSyncTask;
    /**
     * Milliseconds used as both the first delay and the period, so the first tick comes 50 ms
     * after attachPlayer.
     */
    private int timerInterval = 50;
    private VideoPlayer player;
    private SubtitleIndexListener subtitleIndexListener;
    /**
     * Cursor of the loadAllSubtitles chain: the video whose subtitles load next. onLoaded advances
     * it and resets it to 0 after the last video.
     */
    private int videoIndex = 0;
    /**
     * Cursor of the download chain; downloadMedia sets it to the requested index and downloadNext
     * moves it on by one.
     */
    private int itemIndex = 0;
    private PlayerController playerController;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder and overwrites the field.
        binder = new LearningBinder(this);

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // An exception from stopping the timer skips the folder deletion and is only logged;
        // unbinding still returns true.
        try {
            stopSubtitleSync();

            deleteFolder(ActivityEventRegistry.DOWNLOAD_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true asks Android to call onRebind when clients bind again.
        return true;
    }

    /**
     * Must be set before subtitles load or a player is attached. Both paths call it with no null
     * check, and the exception from a null listener is only logged.
     */
    public void setSubtitleIndexListener(SubtitleIndexListener subtitleIndexListener) {
        this.subtitleIndexListener = subtitleIndexListener;
    }

    /**
     * Must be set before attachPlayer: pause is called from the timer thread with no null check.
     */
    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

    /**
     * Any running timer is cancelled first so only one SubtitleSyncTask polls the player. The new
     * task starts with no cue reported and none paused, so the cue at the current position is
     * reported on its first tick.
     */
    public void attachPlayer(VideoPlayer player) {
        this.player = player;

        if (timer != null) {
            cancelTimer();
        }

        startTimer();
    }

    public void stopSubtitleSync() {
        cancelTimer();
    }

    private void startTimer() {
        subtitleSyncTask = new SubtitleSyncTask();

        timer = new Timer();
        timer.schedule(subtitleSyncTask, timerInterval, timerInterval);
    }

    /**
     * Cancels the task, then the timer, and purge drops cancelled tasks from its queue. Nulling
     * both means a second call finds nothing and does nothing.
     */
    private void cancelTimer() {
        if (subtitleSyncTask != null) {
            subtitleSyncTask.cancel();
            subtitleSyncTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on an AsyncTask worker because parseSubtitles reads the file over the network; a null
     * endpoint leaves the video and the listener untouched.
     */
    private void loadSubtitles(final int videoIndex, String endpoint, String key_expressions_endpoint) {
        if (endpoint == null) {
            return;
        }

        try {
            // A null result from parseSubtitles throws on iterator() and ends in the catch before
            // the video is changed.
            Collection<SubtitleEntry> subtitleEntries = parseSubtitles(endpoint);

            SubtitleEntry subtitleEntry;
            ArrayList<SubtitleItem> subtitles = new ArrayList<SubtitleItem>();

            for (Iterator<SubtitleEntry> iterator = subtitleEntries.iterator(); iterator.hasNext();) {
                subtitleEntry = iterator.next();
                SubtitleItem subtitleItem = new SubtitleItem();

                // Splits the cue text on <br />: A<br />B gives english A and korean B, text
                // without the tag fills only english, and any third part is dropped.
                String[] items = subtitleEntry.text.split("<br />");

                subtitleItem.english = items[0];
                if (items.length > 1) {
                    subtitleItem.korean = items[1];
                }

                subtitleItem.start = subtitleEntry.startTime.millis;
                subtitleItem.end = subtitleEntry.endTime.millis;

                subtitles.add(subtitleItem);
            }

            // The new list replaces the shared video's subtitlesContent; set puts the same object
            // back at its index.
            VideoItem videoItem = ActivityEventRegistry.getInstance().data.videos.get(videoIndex);
            videoItem.subtitlesContent = subtitles;
            ActivityEventRegistry.getInstance().data.videos.set(videoIndex, videoItem);

            // The key-expression request is queued, not awaited, so the listener gets the
            // subtitles before any key expression arrives; attachKeyExpressions later sets them on
            // these same SubtitleItem objects.
            loadKeyExpressions(videoIndex, key_expressions_endpoint);
            subtitleIndexListener.setSubtitles(videoIndex, ActivityEventRegistry.getInstance().data.videos.get(videoIndex).subtitlesContent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the first subtitle track of the video at videoIndex, then of each later video in turn.
     */
    public void loadAllSubtitles(final String key_expressions_endpoint) {
        AsyncTask<Void, Integer, Void> loadTask = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final VideoItem videoItem = ActivityEventRegistry.getInstance().data.videos.get(videoIndex);

                    // Only the first subtitle track is parsed. A video with no tracks throws here,
                    // the catch logs it, and onPostExecute still runs, so the chain moves on to
                    // the next video.
                    loadSubtitles(videoIndex, videoItem.subtitles.get(0).file_path, key_expressions_endpoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoaded(result);
            }

            // Runs on the main thread after each load. For example, with three videos and
            // videoIndex 0, one call loads videos 0, 1 and 2 in that order and leaves videoIndex
            // at 0.
            protected void onLoaded(Void result) {
                super.onPostExecute(result);
                try {
                    int totalVideos = ActivityEventRegistry.getInstance().data.videos.size();
                    // videoIndex is a field. The chain goes on to the last video and then starts
                    // over from 0, so a later call loads all of them again.
                    if (videoIndex + 1 < totalVideos) {
                        videoIndex += 1;
                        loadAllSubtitles(key_expressions_endpoint);
                    } else {
                        videoIndex = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The thread pool lets this load run alongside other AsyncTasks instead of waiting in the
        // default serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests every key-expression group from the endpoint and keeps only the group at this
     * video's index, so group n has to belong to video n.
     */
    private void loadKeyExpressions(final int index, String key_expressions_endpoint) {
        String userId = AuthHelper.getUserId(getApplicationContext());
        String accessToken = AuthHelper.getAccessToken(getApplicationContext());

        ApiClient.getInstance(getBaseContext()).getExpression(key_expressions_endpoint, userId, accessToken)
                .enqueue(new Callback<ArrayList<KeyExpressionGroupItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<KeyExpressionGroupItem>> call,
                                           Response<ArrayList<KeyExpressionGroupItem>> response) {
                        ArrayList<KeyExpressionGroupItem> groupItems = response.body();

                        // A null body, as Retrofit gives for an error status, a list with no entry
                        // at index, or a group without key_expressions leaves the subtitles
                        // unchanged.
                        if ((groupItems == null) || (groupItems.size() <= index) || (groupItems.get(index).key_expressions == null)) {
                            return;
                        }

                        attachKeyExpressions(index, groupItems.get(index).key_expressions);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<KeyExpressionGroupItem>> call, Throwable t) {
                        Logger.log("onFailure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
                    }
                });
    }

    /**
     * For each subtitle, the first key expression whose start_time equals the subtitle's start
     * exactly is attached. For example, start 12000 matches start_time 12000 but not 12001, and a
     * subtitle with no match keeps its current key_expression.
     */
    private void attachKeyExpressions(final int index, ArrayList<KeyExpressionItem> keyExpressions) {
        try {
            ArrayList<SubtitleItem> subtitles = ActivityEventRegistry.getInstance().data.videos.get(index).subtitlesContent;

            for (int i = 0, length = subtitles.size(); i < length; i++) {

                for (int j = 0; j < keyExpressions.size(); j++) {
                    if (ActivityEventRegistry.getInstance().data.videos.get(index).subtitlesContent.get(i).start == keyExpressions
                            .get(j).start_time) {
                        ActivityEventRegistry.getInstance().data.videos.get(index).subtitlesContent.get(i).key_expression = keyExpressions
                                .get(j);
                        // The break keeps the first match when two key expressions share a start
                        // time.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadMedia(int index, int type) {
        // Set first so that downloadNext continues from this index even when the item is skipped.
        itemIndex = index;
        try {
            String url;
            if (type == expressionType) {
                // An index past either list throws into the catch, which logs it and ends the
                // chain without calling downloadNext.
                url = ActivityEventRegistry.getInstance().data.expressions.get(index).audio_file_path;
            } else {
                url = ActivityEventRegistry.getInstance().data.vocab.get(index).pronunciation_audio_file_path;
            }
            Logger.log("download : " + index + " / " + type);

            // An item without audio is skipped here; only a real url starts the download task.
            if (url == null || "".equals(url)) {
                downloadNext(type);
                return;
            }

            /* download */
            AsyncTask<Void, Integer, Void> loadTask = new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // enqueue returns at once, so doInBackground finishes before the file arrives
                    // and onFinished starts the next item while this one may still be in flight.
                    // saveResponse then runs in the Retrofit callback.
                    ApiClient.getInstance(getBaseContext()).downloadFileWithDynamicUrlSync(url)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                    saveResponse(response.body(), index, url, type);
                                    Logger.log("complete : " + index + " / " + url + " / " + type);
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // A failed request is only logged; the item keeps its previous
                                    // fileDescriptor.
                                    Logger.log("onFailure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
                                }
                            });

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    onFinished(result);
                }

                protected void onFinished(Void result) {
                    super.onPostExecute(result);
                    downloadNext(type);
                }
            };

            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            /* /download */
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the shared cursor and continues while it is inside the chosen list; unlike the
     * subtitle chain, it stops at the end without resetting. With three items started at 0, items
     * 0, 1 and 2 are tried and itemIndex ends at 3.
     */
    private void downloadNext(int type) {
        try {
            itemIndex += 1;

            int totalItems;

            if (type == expressionType) {
                totalItems = ActivityEventRegistry.getInstance().data.expressions.size();
            } else {
                totalItems = ActivityEventRegistry.getInstance().data.vocab.size();
            }

            if (totalItems > itemIndex) {
                downloadMedia(itemIndex, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL with a blocking stream, so it has to run off the main thread, where Android
     * rejects network access.
     */
    private Collection<SubtitleEntry> parseSubtitles(String subtitleUrl) {
        try {
            InputStream inputStream = new URL(subtitleUrl).openStream();

            SrtParser srtParser = new SrtParser();

            // The parser gets the name from the last slash on, slash included: .../subs/ep1.srt
            // gives /ep1.srt. Any failure returns null.
            return srtParser.parse(subtitleUrl.substring(subtitleUrl.lastIndexOf("/")), inputStream).entries.values();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes recursively through an rm -r shell command, only when the path exists. Runtime.exec
     * starts the process without waiting for it, so the folder may still exist when this returns.
     */
    private void deleteFolder(String folder) {
        try {
            File file = new File(folder);

            if (file.exists()) {
                String deleteCmd = "rm -r " + folder;
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(deleteCmd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the saved file path in the item's fileDescriptor; set writes the same object back.
     * Any type other than expressionType updates the vocabulary list.
     */
    private void applyFileDescriptor(int type, int index, String path) {
        try {
            if (type == expressionType) {
                ExpressionItem expressionItem = ActivityEventRegistry.getInstance().data.expressions.get(index);
                expressionItem.fileDescriptor = path;

                ActivityEventRegistry.getInstance().data.expressions.set(index, expressionItem);
            } else {
                VocalbularyItem vocalbularyItem = ActivityEventRegistry.getInstance().data.vocab.get(index);
                vocalbularyItem.fileDescriptor = path;

                ActivityEventRegistry.getInstance().data.vocab.set(index, vocalbularyItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the body to path and records the path only on success. A null body throws outside the
     * IOException catch, so the exception leaves this method and saveResponse's catch turns it
     * into false.
     */
    private boolean writeResponseToFile(ResponseBody body, int type, int index, String path) {
        File file = new File(path);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean downloaded = false;

        try {
            byte[] buffer = new byte[4096];

            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);

            // Reads in 4096-byte chunks until read returns -1 at the end of the body.
            while (true) {
                int read = inputStream.read(buffer);

                if (read == -1) {
                    break;
                }

                outputStream.write(buffer, 0, read);

                fileSizeDownloaded += read;
            }

            outputStream.flush();
            downloaded = true;
        } catch (IOException e) {
            // After an IOException, a partly written file stays at path until the folder is
            // deleted on unbind.
            e.printStackTrace();
        } finally {
            // The path is recorded and success reported only when the whole body was written and
            // the streams close cleanly.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

                if (downloaded) {
                    applyFileDescriptor(type, index, path);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Names the file after the URL's last path segment with a millisecond timestamp in front:
     * timestamp 123 and .../audio/word.mp3 give DOWNLOAD_PATH + 123_word.mp3. A URL with no path
     * segments throws on get(-1), and the method returns false.
     */
    private boolean saveResponse(ResponseBody body, int index, String url, int type) {
        try {
            List<String> segments = Uri.parse(url).getPathSegments();
            String fileName = segments.get(segments.size() - 1);

            // The public DOWNLOAD_DIRECTORY is created before the file is opened.
            Environment.getExternalStoragePublicDirectory(ActivityEventRegistry.DOWNLOAD_DIRECTORY).mkdirs();

            String path = ActivityEventRegistry.DOWNLOAD_PATH + System.currentTimeMillis() + "_" + fileName;

            return writeResponseToFile(body, type, index, path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on the Timer's own thread every 50 ms, so onIndexChanged and pause are called from that
     * thread, not the main thread.
     */
    class SubtitleSyncTask extends TimerTask {

        /**
         * Index of the cue last reported, so each cue is reported once on entry. Going back into
         * the same cue reports nothing until another cue has been reported, and only a new task
         * made by attachPlayer resets it to -1.
         */
        int lastIndex = -1;

        /** The cue whose end window the last tick was in; -1 when none. */
        int pausedIndex = -1;

        @Override
        public void run() {
            if (player != null) {
                long currentTime = player.getCurrentPosition();
                syncSubtitle(currentTime);
            }
        }

        private void syncSubtitle(long time) {
            try {
                // Reads the subtitles of the video the player is showing; a null list makes the
                // tick do nothing.
                ArrayList<SubtitleItem> subtitleData = ActivityEventRegistry.getInstance().getSubtitles(player.videoIndex);

                if (subtitleData != null) {
                    int windowIndex = -1;
                    for (int i = 0, length = subtitleData.size(); i < length; i++) {
                        SubtitleItem item = subtitleData.get(i);

                        if ((time >= item.start) && (time <= item.end) && (lastIndex != i)) {
                            lastIndex = i;
                            subtitleIndexListener.onIndexChanged(i);
                        }

                        // Pauses at the end of every cue, once as the window is entered, so a
                        // resume inside it plays on. The window runs from 150 to 10 ms before
                        // the end. For example, end 5000 gives 4850–4990, which is wide enough for
                        // a 50 ms tick to land in.
                        if ((time >= (item.end - 150L)) && (time <= (item.end - 10L))) {
                            windowIndex = i;
                            if (pausedIndex != i) {
                                playerController.pause();
                            }
                            // The break ends the scan at the first window, so later cues are not
                            // checked on that tick.
                            break;
                        }
                    }
                    // windowIndex stays -1 when no window holds the time, so leaving a window
                    // re-arms its pause. With end 5000, ticks at 4860 and 4910 pause once, and a
                    // tick at 5010 sets pausedIndex back to -1.
                    pausedIndex = windowIndex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
