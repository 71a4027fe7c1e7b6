/*
 * Plays one video of the study sequence held in StaticData, picked by studyStep, with a tappable
 * subtitle list in portrait and a single caption line in landscape. onCreate binds views in
 * setLayout and prepares the VideoView and its MediaController in setVideoView. It then starts a
 * background thread that downloads and parses SRT files into loadedInfoList, and mSubHandler moves
 * those rows into videoInfoList on the main thread. While the screen is resumed, mHandler polls
 * every 500 ms to find the row under the playback position, highlight it and scroll to it. The
 * next button advances studyStep and, depending on the ad and service-code settings, may show an
 * AdColony or Facebook interstitial before relaunching this activity for the next video; when the
 * list runs out it opens StudyFinishActivity instead.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.solriren.b2b.Adapter.VideoCaptionAdapter;
import com.solriren.b2b.Adapter.VideoSubAdapter;
import com.solriren.b2b.Info.VideoInfo;
import com.solriren.b2b.Info.VideoSubtitleInfo;
import com.solriren.b2b.SubtitleParser.Caption;
import com.solriren.b2b.SubtitleParser.FormatSRT;
import com.solriren.b2b.SubtitleParser.TimedTextObject;
import com.solriren.b2b.constant.PlacementID;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.manager.AdvertisingManager;
import com.solriren.nobug.manager.ConfigurationManager;
import com.solriren.nobug.util.log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class StudyVideoActivity extends PendingActivity {

    /**
     * Shared singleton whose studyStep and studyVideoInfoList decide which video plays; the next
     * button changes studyStep here, so the relaunched instance reads the new step.
     */
    private StaticData mData = StaticData.GetInstance();

    private LinearLayout titleBar;
    private LinearLayout captionLayer;
    private RelativeLayout listViewLayer;
    private LinearLayout bottomLayer;
    private ListView listview;
    private TextView progressTextView;
    private ImageView progressImg;

    private ListView subList;
    /**
     * Backing list of videoSubAdapter (passed to its constructor), so rows only appear after
     * mSubHandler adds them and notifies; its indexes are the ones used by currentSubPosition and
     * by subList taps.
     */
    private ArrayList<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
    // Filled by the loader thread and handed to videoInfoList on the main thread in mSubHandler.
    private ArrayList<VideoInfo> loadedInfoList = new ArrayList<VideoInfo>();

    private VideoView videoView;
    private MediaController mediaController;

    private RelativeLayout videoLayout;
    private TextView subTitleField;

    private LinearLayout subMotherLayout;
    private ArrayList<VideoSubtitleInfo> videoSubtitleInfoList;

    /**
     * True when the current video has more than one subtitle entry; chosen in setLayout and read
     * by the loader thread to pick setCaptions or setEnglishCaption, so setLayout must run before
     * startSubtitleLoading.
     */
    private boolean isKoreanEnable = true;

    /**
     * Gates the polling loop in mHandler: onPause clears it so the loop stops re-posting, and
     * onResume sets it and sends a fresh message.
     */
    private boolean isThread = true;
    private String videoPath = "";

    private ProgressBar progressBar;
    private ProgressBar videoProgressBar;

    /**
     * Index into videoInfoList of the row last matched by subtitleCheckingProcess; it only changes
     * when a different row matches.
     */
    public static int currentSubPosition = 0;
    /**
     * Which text goes to subTitleField: 0 merged, 1 English, 2 Korean; 3 leaves the text empty and
     * hides subList. Set from the caption selector row position, with a default chosen in
     * setLayout.
     */
    public static int showSubType = 0;

    /**
     * Cleared the first time the user drags subList (with a toast), and set again on play, row tap
     * and any seek; the poll only scrolls the list while it is true.
     */
    private boolean isAutoScroll = true;

    /**
     * Created in loadInterstitialAd and reused by requestAD when it has already finished loading.
     */
    private InterstitialAd fbInterstitialChargeCoinAd = null;

    /**
     * Read once in onCreate; every play path uses it to show subTitleField only in landscape.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Playback position in ms recorded in onPause, kept across recreation through the saved-state
     * bundle, and sought to in onResume.
     */
    private long pausePosition = -1;

    private Button playBtn;

    /**
     * Created on the main thread with the activity, so handleMessage runs there; copying the
     * loader thread's rows here keeps the adapter's list touched only on the main thread. The
     * adapter is null only when setLayout took the finish branch.
     */
    Handler mSubHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            videoInfoList.addAll(loadedInfoList);

            if (videoSubAdapter != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        videoSubAdapter.notifyDataSetChanged();
                    }
                });
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    Handler mDismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Polling loop: each message runs subtitleCheckingProcess and then re-posts itself 500 ms
     * later, for as long as isThread stays true.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isThread) {
                subtitleCheckingProcess();
                sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_study_video;
    }

    /**
     * The order matters: setLayout sets videoPath, videoSubtitleInfoList and isKoreanEnable, which
     * setVideoView and the loader thread then read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static fields outlive the activity. This screen relaunches itself for every video, so
        // the highlighted row is reset for each new instance (-1: no line reached yet).
        currentSubPosition = -1;

        setLayout();
        setVideoView();


        startSubtitleLoading();

        // Restored after the video view is set up; onResume, which runs after onCreate, seeks to
        // this position.
        if (savedInstanceState != null) {
            pausePosition = savedInstanceState.getLong("pausePosition");
        }

        // Orientation layout is applied only when the title bar exists. Landscape goes full
        // screen, hides the chrome and list and shows the caption line, with the video filling its
        // parent. Portrait undoes the full-screen flags and gives the video a height scaled by
        // AutoLayout.
        if (titleBar != null) {
            orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();

                titleBar.setVisibility(View.GONE);
                listViewLayer.setVisibility(View.GONE);
                bottomLayer.setVisibility(View.GONE);
                subTitleField.setVisibility(View.VISIBLE);
                captionLayer.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                videoLayout.setLayoutParams(params);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                titleBar.setVisibility(View.VISIBLE);
                listViewLayer.setVisibility(View.VISIBLE);
                bottomLayer.setVisibility(View.VISIBLE);
                subTitleField.setVisibility(View.GONE);
                captionLayer.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        AutoLayout.calSize(607));
                videoLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the position onPause captured so that onCreate can read it back under the same
        // key.
        outState.putLong("pausePosition", pausePosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the confirmation dialog instead of finishing at once.
        exitDialog();
    }

    @Override
    protected void onPause() {
        // Stops the subtitle poll and records the position in ms before pausing, so onResume and
        // onSaveInstanceState have it.
        isThread = false;

        if(videoView != null) {
            pausePosition = videoView.getCurrentPosition();
            videoView.pause();
        }

        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isThread = true;
        // Restarts the poll loop that onPause stopped.
        mHandler.sendEmptyMessage(0);

        // Resumes playback and seeks to the saved position, so the video also starts on its own on
        // first display; the play button hides and the caption line follows the orientation rule.
        if (videoView != null) {
            if (videoView != null && !videoView.isPlaying()) {
                videoView.start();

                videoView.seekTo((int)pausePosition);

            } else if (videoView != null && videoView.isPlaying()) {
                videoView.seekTo((int) pausePosition);
            }

            playBtn.setVisibility(View.INVISIBLE);
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                subTitleField.setVisibility(View.VISIBLE);
            }
            else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                subTitleField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds views and listeners, handles the end of the sequence, draws the step progress bar and
     * loads the current video's path and subtitle entries from StaticData.
     */
    private void setLayout() {
        videoProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        captionLayer = (LinearLayout) findViewById(R.id.captionLayer);

        titleBar = (LinearLayout) findViewById(R.id.titleBar);
        listViewLayer = (RelativeLayout) findViewById(R.id.listViewLayer);

        subTitleField = (TextView) findViewById(R.id.subTitleField);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        subMotherLayout = (LinearLayout) findViewById(R.id.sub_mother_layout);
        subMotherLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subMotherLayout.setVisibility(View.GONE);
            }
        });

        listview = (ListView) findViewById(R.id.listView);
        // The caption selector row position becomes showSubType; position 3 hides the subtitle
        // list, any other shows it, and the popup closes either way.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final VideoCaptionAdapter.ViewHolder viewHolder = (VideoCaptionAdapter.ViewHolder) view.getTag();
                showSubType = position;

                runOnUiThread(new Runnable() {
                    public void run() {
                        videoSubAdapter.notifyDataSetChanged();
                    }
                });

                if (showSubType == 3) {
                    subList.setVisibility(View.INVISIBLE);
                } else {
                    subList.setVisibility(View.VISIBLE);
                }
                subMotherLayout.setVisibility(View.GONE);
            }
        });

        TextView subShowView = (TextView) findViewById(R.id.sub_text_btn);
        subShowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subMotherLayout.setVisibility(View.VISIBLE);
            }
        });
        subMotherLayout.setVisibility(View.GONE);

        // Once studyStep is at or past the end of the list, the finish screen opens with
        // studyPosition 2 and the rest of the setup is skipped, which leaves videoSubAdapter null.
        if (mData.studyStep >= mData.studyVideoInfoList.size()) {
            Intent intent = new Intent(this, StudyFinishActivity.class);
            intent.putExtra("studyPosition", 2);
            startActivity(intent);
            finish();
        } else {

            progressImg = (ImageView) findViewById(R.id.progress_img);
            progressTextView = (TextView) findViewById(R.id.progress_text);
            if (mData.studyVideoInfoList.size() > 0) {
                // Worked example with studyStep 0 and 3 videos: the text reads "2/5" and the width
                // is (2 * 480) / 5 = 192 by integer division; widths under 54 are raised to 54
                // before scaling.
                String listSize = Integer.toString(mData.studyVideoInfoList.size() + 2);
                progressTextView.setText((mData.studyStep + 2) + "/" + listSize);

                int size = ((mData.studyStep + 2) * 480) / (mData.studyVideoInfoList.size() + 2);

                if (size < 54) {
                    size = 54;
                }

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        AutoLayout.calWidth(size), AutoLayout.calWidth(54));
                rlp.leftMargin = AutoLayout.calSize(8);
                rlp.topMargin = AutoLayout.calSize(9);
                progressImg.setLayoutParams(rlp);
            }

            videoPath = mData.studyVideoInfoList.get(mData.studyStep)
                    .getVideo_name();

            videoSubtitleInfoList = mData.studyVideoInfoList.get(
                    mData.studyStep).getVideoSubtitleInfoList();

            videoCaptionAdapter = new VideoCaptionAdapter(getContext(), videoSubtitleInfoList);
            listview.setAdapter(videoCaptionAdapter);

            // More than one subtitle file shows the caption selector and starts in merged mode
            // (0); a single file hides it and starts English-only (1).
            if (videoSubtitleInfoList.size() > 1) {
                subShowView.setVisibility(View.VISIBLE);
                isKoreanEnable = true;
                showSubType = 0;
            } else {
                subShowView.setVisibility(View.GONE);
                isKoreanEnable = false;
                showSubType = 1;
            }

            Button backBtn = (Button) findViewById(R.id.back_btn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitDialog();
                }
            });

            // studyStep is increased before the check, and because it lives in the shared
            // singleton the relaunched activity plays the next video. When ads are on and the
            // default locale's country is not China's, a user service code of ALL or one equal to
            // the app's service code skips the ad. An empty or different code tries AdColony
            // first.
            Button nextBtn = (Button) findViewById(R.id.next_btn);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mData.studyStep++;
                    if (mData.studyStep < mData.studyVideoInfoList.size()) {

                        if(AdvertisingManager.isShowAd()) {
                            if(Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
                                startLectureVideoActivity();
                            }
                            else {
                                String userServiceCode = PreferenceItemFactory.getUserServiceCode(getContext());
                                String serviceCode = PreferenceItemFactory.getServiceCode(getContext());

                                if(PreferenceItemFactory.ALL.equals(userServiceCode)) {
                                    startLectureVideoActivity();
                                }
                                else if("".equals(userServiceCode)) {
                                    startRequestAdcolony();
                                }
                                else if(!serviceCode.equals(userServiceCode)) {
                                    startRequestAdcolony();
                                }
                                else {
                                    startLectureVideoActivity();
                                }
                            }
                        }
                        else {
                            startLectureVideoActivity();
                        }
                    } else {
                        Intent intent = new Intent(StudyVideoActivity.this, StudyFinishActivity.class);
                        intent.putExtra("studyPosition", 2);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            subList = (ListView) findViewById(R.id.list_view);
            subList.setCacheColorHint(0);
            subList.setDividerHeight(0);
            // Only a finger drag turns auto-scroll off, and the isAutoScroll check makes the toast
            // appear once per switch-off.
            subList.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && isAutoScroll) {
                        isAutoScroll = false;
                        Toast.makeText(StudyVideoActivity.this, R.string.auto_scroll_off, Toast.LENGTH_SHORT).show();
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // Tapping a row seeks to that row's start time in ms, first starting playback if it is
            // stopped, and turns auto-scroll back on.
            subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    long startTime = videoInfoList.get(position).getStartTime();
                    if (videoView != null && videoView.isPlaying()) {
                        playBtn.setVisibility(View.INVISIBLE);
                        videoView.seekTo((int) startTime);
                        isAutoScroll = true;
                    } else if (videoView != null && !videoView.isPlaying()) {
                        playBtn.setVisibility(View.INVISIBLE);
                        videoView.start();
                        videoView.seekTo((int) startTime);
                        isAutoScroll = true;
                    }

                    if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        subTitleField.setVisibility(View.VISIBLE);
                    }
                    else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                        subTitleField.setVisibility(View.GONE);
                    }
                }
            });

            // The adapter wraps videoInfoList itself, so the rows added later in mSubHandler show
            // up on notifyDataSetChanged.
            videoSubAdapter = new VideoSubAdapter(this, R.layout.list_item_video, videoInfoList);
            subList.setAdapter(videoSubAdapter);
        }
    }

    /**
     * Every path to the next video ends here: it relaunches this same activity, which reads the
     * advanced studyStep, and closes the current one.
     */
    private void startLectureVideoActivity() {
        Intent intent = new Intent(StudyVideoActivity.this, StudyVideoActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the Facebook interstitial at once if it has finished loading; otherwise it starts a
     * load, and onAdLoaded shows it.
     */
    private void requestAD() {

        if(fbInterstitialChargeCoinAd != null && fbInterstitialChargeCoinAd.isAdLoaded()) {
            showFbAD();
        }
        else {
            loadInterstitialAd();
        }
    }

    /**
     * Reached only as the AdColony fallback, and applies the same locale and service-code rules as
     * the next button before trying Facebook.
     */
    private void startRequestFbAD() {
        if(Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
            startLectureVideoActivity();
        }
        else {
            String userServiceCode = PreferenceItemFactory.getUserServiceCode(getContext());
            String serviceCode = PreferenceItemFactory.getServiceCode(getContext());
            log.show("start request FbAD : " + userServiceCode);

            if (PreferenceItemFactory.ALL.equals(userServiceCode)) {
                startLectureVideoActivity();
            } else if ("".equals(userServiceCode)) {
                requestAD();
            } else if (!serviceCode.equals(userServiceCode)) {
                requestAD();
            } else {
                startLectureVideoActivity();
            }
        }
    }

    private void failedFacebook() {
        startLectureVideoActivity();
    }

    /**
     * Each call builds a new interstitial. Dismissal and load error both continue to the next
     * video, and a successful load shows the ad right away.
     */
    private void loadInterstitialAd() {
        fbInterstitialChargeCoinAd = new InterstitialAd(this, PlacementID.FACEBOOK_VIDEO);

        fbInterstitialChargeCoinAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                startLectureVideoActivity();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                failedFacebook();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showFbAD();
            }
        });
        fbInterstitialChargeCoinAd.loadAd();
    }

    private void showFbAD() {
        fbInterstitialChargeCoinAd.show();
    }

    // 아드콜로니 광고 실행
    private void startRequestAdcolony() {
        // The AdColony video is played only when its zone reports "active" and the ad is ready;
        // either failure falls back to Facebook through failedAdColony. Once the attempt finishes,
        // the configuration is set up again and the next video starts.
        if("active".equals(AdColony.statusForZone(PlacementID.ADCOLONY))) {
            AdColonyVideoAd ad = new AdColonyVideoAd(PlacementID.ADCOLONY);
            ad.withListener(new AdColonyAdListener() {
                @Override
                public void onAdColonyAdStarted(AdColonyAd adColonyAd) {

                }

                @Override
                public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
                    log.show("onAdColonyAdAttemptFinished : " + PreferenceItemFactory.getLanguageCode(getContext()));
                    ConfigurationManager.setup(getContext());
                    startLectureVideoActivity();
                }
            });

            if(ad.isReady()) {
                ad.show();
            }
            else {
                failedAdColony();
            }
        }
        else {
            failedAdColony();
        }
    }

    /**
     * Logs the failure and hands over to the Facebook path, which may itself skip the ad and go
     * straight to the next video.
     */
    private void failedAdColony() {
        log.show("failedAdColony");
        startRequestFbAD();
    }

    @Override
    public void onContentChanged() {
        // Runs whenever the content view changes, which includes the base class setting the
        // layout, and calls ConfigurationManager.setup each time.
        super.onContentChanged();
        ConfigurationManager.setup(getContext());
    }

    /**
     * The play button, the completion listener and the custom controller callbacks all keep
     * playBtn, subTitleField and isAutoScroll in step with playback.
     */
    private void setVideoView() {
        playBtn = (Button) findViewById(R.id.play_btn);
        playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoView.start();
                playBtn.setVisibility(View.INVISIBLE);
                isAutoScroll = true;

                if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    subTitleField.setVisibility(View.VISIBLE);
                }
                else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    subTitleField.setVisibility(View.GONE);
                }
            }
        });

        bottomLayer = (LinearLayout) findViewById(R.id.bottomLayer);

        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);

        mediaController = new MediaController(this);
        mediaController.setAnchorView((MediaController) findViewById(R.id.media_con));
        videoView = (VideoView) findViewById(R.id.video_view);
        // Hides the loading spinner once the media is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoProgressBar.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // At the end the play button reappears and the caption line hides; the poll stops
            // updating because the view no longer reports playing.
            public void onCompletion(MediaPlayer mp) {
                playBtn.setVisibility(View.VISIBLE);
                subTitleField.setVisibility(View.GONE);
            }
        });

        // Forwards the controller's calls to videoView; buffer percentage is always reported as 0.
        mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
            public void start() {
                videoView.start();
                playBtn.setVisibility(View.INVISIBLE);

                if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    subTitleField.setVisibility(View.VISIBLE);
                }
                else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    subTitleField.setVisibility(View.GONE);
                }
            }

            public void pause() {
                videoView.pause();
            }

            public int getDuration() {
                return videoView.getDuration();
            }

            public int getCurrentPosition() {
                return videoView != null ? videoView.getCurrentPosition() : 0;
            }

            // A seek from the controller turns auto-scroll back on so the list follows the new
            // position.
            public void seekTo(int pos) {
                videoView.seekTo(pos);
                isAutoScroll = true;
            }

            public boolean isPlaying() {
                return videoView.isPlaying();
            }

            public int getBufferPercentage() {
                return 0;
            }

            public boolean canPause() {
                return true;
            }

            public boolean canSeekBackward() {
                return true;
            }

            public boolean canSeekForward() {
                return true;
            }

            public int getAudioSessionId() {
                return 0;
            }
        });

        // MediaController 안의 SeekBar의 ID를 알아냅니다.
        int seekBarId = getResources().getIdentifier(
                "mediacontroller_progress", "id", "android");

        // MediaController 안의 SeekBar (Progress Bar) 객체를 읽습니다.
        SeekBar seekbar = (SeekBar) mediaController
                .findViewById(seekBarId);

        // Every seek bar event turns auto-scroll back on. This replaces the controller's own
        // listener, so a drag seeks here the way the controller would (the bar runs to 1000).
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                isAutoScroll = true;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                isAutoScroll = true;
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                isAutoScroll = true;
                // The long cast keeps duration times progress from overflowing an int: a 120000 ms
                // video at progress 250 seeks to 120000 * 250 / 1000 = 30000 ms.
                if (fromUser) videoView.seekTo((int) ((long) videoView.getDuration() * progress / 1000L));
            }
        });

        // videoPath must already be set by setLayout here, because the URI is parsed once and not
        // set again.
        videoView.setMediaController(mediaController);
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
    }

    private void startSubtitleLoading() {
        // Subtitles are fetched over the network, so getSubTitle runs on its own thread, and its
        // results reach the UI only through mSubHandler.
        Thread thread = new Thread() {
            public void run() {
                getSubTitle();
                mDismissHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    private VideoSubAdapter videoSubAdapter;
    private VideoCaptionAdapter videoCaptionAdapter;

    /**
     * Entry 0 gives the timing and text of every row. Entries 1 and 2 only fill the English and
     * Korean strings, matched by order rather than by time; a video with two files has no Korean.
     * Captions past the last row are dropped. Any exception stops loading and keeps the rows
     * already added.
     */
    private void setCaptions() {
        try {
            String urlString = videoSubtitleInfoList.get(0).getUrl();
            String urlEnString = videoSubtitleInfoList.get(1).getUrl();

            // The name passed to parseFile is the URL tail from the last "/" on, keeping the
            // slash: a URL ending in /clip.srt gives "/clip.srt".
            InputStream is = new URL(urlString).openStream();
            FormatSRT formatSRT = new FormatSRT();
            int pos = urlString.lastIndexOf("/");
            TimedTextObject subtitle = formatSRT.parseFile(urlString.substring(pos), is);

            for (Caption caption : subtitle.captions.values()) {
                // "<br />" markers are removed from each caption before it is stored; the start
                // and end times in ms become the row's range for subtitleCheckingProcess.
                String title = caption.content.replaceAll("<br />", "");
                long start = caption.start.mseconds;
                long end = caption.end.mseconds;
                loadedInfoList.add(new VideoInfo(title, "", "", start, end));
            }

            URL url = new URL(urlEnString);
            is = url.openStream();
            formatSRT = new FormatSRT();
            pos = urlEnString.lastIndexOf("/");

            subtitle = formatSRT.parseFile(urlEnString.substring(pos), is);
            Collection<Caption> subtitles = subtitle.captions.values();

            int position = 0;

            // The English file fills rows by position: its nth caption goes to the nth row
            // whatever its timing.
            for (Caption caption : subtitles) {
                String title = caption.content.replaceAll("<br />", "");
                if (loadedInfoList.size() > position) {
                    loadedInfoList.get(position).setEnglishString(title);
                }
                position++;
            }

            // With only two entries, loading stops after English and the Korean strings stay at
            // the value the constructor set.
            if (videoSubtitleInfoList.size() < 3) {
                return;
            }
            String urlKrString = videoSubtitleInfoList.get(2).getUrl();
            is = new URL(urlKrString).openStream();
            formatSRT = new FormatSRT();
            pos = urlKrString.lastIndexOf("/");
            subtitle = formatSRT.parseFile(urlKrString.substring(pos), is);
            subtitles = subtitle.captions.values();

            position = 0;

            for (Caption caption : subtitles) {
                String title = caption.content.replaceAll("<br />", "");
                if (loadedInfoList.size() > position) {
                    loadedInfoList.get(position).setKoreanString(title);
                }
                position++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-file case: each caption becomes a row with only its English string and its timing
     * filled, so showSubType 1 shows the text.
     */
    private void setEnglishCaption() {
        try {
            String urlString = videoSubtitleInfoList.get(0).getUrl();
            URL url = new URL(urlString);
            InputStream is = url.openStream();
            FormatSRT formatSRT = new FormatSRT();
            int pos = urlString.lastIndexOf("/");
            TimedTextObject subtitle = formatSRT.parseFile(urlString.substring(pos), is);

            Collection<Caption> subtitles = subtitle.captions.values();

            for (Caption caption : subtitles) {
                String title = caption.content.replaceAll("<br />", "");
                long start = caption.start.mseconds;
                long end = caption.end.mseconds;

                loadedInfoList.add(new VideoInfo("", title, "", start, end));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both loaders catch their own exceptions, so the message is sent even after a partial load,
     * and the rows added before a failure still reach the list.
     */
    private void getSubTitle() {
        try {
            if (isKoreanEnable) {
                setCaptions();
            } else {
                setEnglishCaption();
            }

            mSubHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread from mHandler. While the video is paused or stopped, currentTime
     * stays -1 and nothing changes.
     */
    public void subtitleCheckingProcess() {
        int currentTime = -1;

        if (videoView != null && videoView.isPlaying()) {
            currentTime = videoView.getCurrentPosition();
        }

        if (currentTime > 0) {
            // Every row is checked, so when two ranges share a boundary ms the later row ends up
            // current: at 5000 ms, rows [4000, 5000] and [5000, 6000] both match and index 1 wins.
            for(int i=0; videoInfoList.size() > i; i++) {
                if (currentTime >= videoInfoList.get(
                        i).getStartTime()
                        && currentTime <= videoInfoList.get(
                        i).getEndTime()) {

                    // The adapter refresh, caption text and scroll only happen when the matching
                    // row changes, not on every 500 ms tick.
                    if (i != currentSubPosition) {
                        currentSubPosition = i;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                videoSubAdapter.notifyDataSetChanged();
                            }
                        });
                        String content = "";
                        if (showSubType == 0) {
                            content = videoInfoList.get(i)
                                    .getMergeString();
                        } else if (showSubType == 1) {
                            content = videoInfoList.get(i)
                                    .getEnglishString();
                        } else if (showSubType == 2) {
                            content = videoInfoList.get(i)
                                    .getKoreanString();
                        }
                        subTitleField.setText(content);
                        // Scrolls the matched row to the top of the list only while auto-scroll
                        // has not been turned off by a drag.
                        if (isAutoScroll) subList.smoothScrollToPositionFromTop(i, 0);
                    }
                }
            }
        }
    }

    /**
     * The confirmation dialog finishes this screen on OK without touching studyStep, and Cancel
     * only closes the dialog; outside taps do not close it.
     */
    private void exitDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_video);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout rootView = (LinearLayout) dialog
                .findViewById(R.id.root_view);
        AutoLayout.setView(rootView);

        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
