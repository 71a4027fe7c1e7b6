/*
 * Plays one lesson video in a custom view: an ExoPlayer-based VideoPlaybackController draws onto a
 * SurfaceView, with a play/pause toggle, seek bar, buffering readout and feedback button laid over
 * it. setup stores the video index and listeners, then resume calls prepare. prepare builds the
 * player if needed, loads the lesson's file_path through a per-video disk cache, attaches the
 * surface and sets auto-play. From then on, the player's state callbacks in eventListener drive
 * the UI and two one-second polling tasks. The player field is null whenever no player exists;
 * release stores the position so the next prepare resumes there.
 */
package com.solriren.nobug.view.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.solriren.b2b.R;
import com.solriren.b2b.callback.FeedbackListener;
import com.solriren.b2b.callback.PlayerController;
import com.solriren.b2b.model.learning.video.VideoItem;
import com.solriren.nobug.base.BaseView;
import com.solriren.nobug.manager.ActivityEventRegistry;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayer extends BaseView implements SurfaceHolder.Callback, View.OnClickListener, View.OnKeyListener, SeekBar.OnSeekBarChangeListener, VideoPlaybackController.PlaybackListener, MediaController.MediaPlayerControl {

	/**
	 * Delay between seek-bar refreshes; bufferIntervalMs plays the same role for the buffering
	 * percentage text.
	 */
	private final int progressIntervalMs = 1000;
	private final int bufferIntervalMs = 1000;
	private final int thresholdMs = 50;

	/**
	 * One manager for the whole process; prepareUi installs it as the JVM-wide default
	 * CookieHandler, and its policy accepts cookies only from the server that sent them.
	 */
	private static final CookieManager cookieManager = new CookieManager();
	static {
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	/**
	 * A folder may be used by one SimpleCache only, so each one is opened once and kept here.
	 */
	private static final Map<File, SimpleCache> caches = new HashMap<File, SimpleCache>();

	/**
	 * Index into currentLesson.videos; getVideoItem uses it both for the media URI and for the
	 * cache folder name.
	 */
	public int videoIndex = 0;
	/**
	 * Set on the first READY state so the automatic pause that shows the controls happens once per
	 * view.
	 */
	public boolean startedOnce = false;
	/**
	 * progressTask reposts itself only while this is true, so stopProgressUpdates clearing it ends
	 * the polling chain.
	 */
	public boolean progressUpdating = false;
	public boolean bufferingUpdating = false;

	private View rootView;
	private SurfaceView surfaceView;
	private LinearLayout bufferingLayer;
	private RelativeLayout controlLayer;
	private ToggleButton toggleButton;
	private SeekBar seekBar;
	private TextView titleField;
	private TextView descriptionField;
	private TextView bufferingField;
	private ImageButton feedbackButton;
	private MediaController controller;

	private PlayerController playerListener;
	private FeedbackListener feedbackListener;

	// Video Player
	private VideoPlaybackController player;
	/**
	 * Previous state seen by onPlayerStateChanged; lets READY be reported to playerListener only
	 * when it follows BUFFERING.
	 */
	private int lastPlaybackState = 0;

	/**
	 * Saved by release and applied by initPlayer's seekTo, so a rebuilt player continues where the
	 * old one stopped; it starts at 0.
	 */
	private long playbackPosition;

    private Handler progressHandler;
    private Handler bufferHandler;

    /**
     * Copies the position in milliseconds into the seek bar, whose max startProgressUpdates sets
     * to the duration, so both use the same unit; the chain stops once player is null.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
            	seekBar.setProgress(getCurrentPosition());
                if (progressUpdating == true) {
                	progressHandler.postDelayed(this, progressIntervalMs);
                }
            }
        }
    };

    private Runnable bufferingTask = new Runnable() {
    	@Override
        public void run() {
            if (player != null) {
            	// Builds the label from the resource string, a space, the percentage and "%", e.g.
            	// the string followed by " 42%".
            	String buffered = context.getString(R.string.buffering_percentage) + " " + player.getBufferedPercentage() + "%";
            	bufferingField.setText(buffered);
                if (bufferingUpdating == true) {
                	bufferHandler.postDelayed(this, bufferIntervalMs);
                }
            }
        }
    };

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

    public VideoPlayer(Context context) {
        super(context);
    }

	@Override
	public int getLayoutContentView() {
		return R.layout.video_player;
	}

	@Override
	public void bindViews() {
		super.bindViews();

		rootView = contentView.findViewById(R.id.root);
		surfaceView = (SurfaceView) contentView.findViewById(R.id.surface_view);
		// Registering here lets surfaceCreated and surfaceDestroyed attach and detach the player's
		// output as the surface comes and goes.
		surfaceView.getHolder().addCallback(this);

		bufferingLayer = (LinearLayout) contentView.findViewById(R.id.bufferingLayer);
		controlLayer = (RelativeLayout) contentView.findViewById(R.id.controlLayer);
		toggleButton = (ToggleButton) contentView.findViewById(R.id.toggleButton);
		seekBar = (SeekBar) contentView.findViewById(R.id.seekBar);
		titleField = (TextView) contentView.findViewById(R.id.titleField);
		descriptionField = (TextView) contentView.findViewById(R.id.descriptionField);
		bufferingField = (TextView) contentView.findViewById(R.id.bufferingField);
		feedbackButton = (ImageButton) contentView.findViewById(R.id.feedbackButton);
		controller = new KeyAwareMediaController(getContext());
		// dispatchKeyEvent in the subclass reads the control set here, so this call must come
		// before any key reaches the controller.
		controller.setMediaPlayer(this);
	}

	@Override
	public void prepareUi() {
		super.prepareUi();

		// The default handler is process-wide, so it is replaced only when it is not already this
		// manager.
		if (CookieHandler.getDefault() != cookieManager) {
		    CookieHandler.setDefault(cookieManager);
		}

		controller.setAnchorView(rootView);

		// TITLE AND DESCRIPTION
		try {
			titleField.setText(ActivityEventRegistry.getInstance().currentLesson.lesson_info.course_name);
			descriptionField.setText(ActivityEventRegistry.getInstance().currentLesson.lesson_info.lesson_name);
		} catch (Exception e1) {e1.printStackTrace();
			titleField.setText("");
		    descriptionField.setText("");
		}

		seekBar.setProgress(0);
	}

	@Override
	public void bindListeners() {
		super.bindListeners();

		rootView.setOnKeyListener(this);
		rootView.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		feedbackButton.setOnClickListener(this);
	}

	/**
	 * Call after the views are bound: resume reaches prepare, which reads surfaceView, and the
	 * listeners stored here are used by the click handlers and eventListener without null checks.
	 */
	public void setup(int index, PlayerController playerListener, FeedbackListener feedbackListener) {

		this.videoIndex = index;

		this.playerListener = playerListener;
		this.feedbackListener = feedbackListener;

		resume();
	}

	/**
	 * The playback controller; null until prepared (and after release).
	 */
	public VideoPlaybackController getPlayer() {
		return player;
	}

	public void setBackgrounded(boolean backgrounded) {
		player.setBackgrounded(backgrounded);
	}

	/**
	 * The toggle encodes state: unchecked and unselected means playing; checked and selected means
	 * paused; unchecked and selected means ended.
	 */
	public void play() {
		if (player != null) {
			hideControls();

			// A player sitting at or past the end is rewound first, so play after the video ends
			// starts again from 0.
			if (getCurrentPosition() >= getDuration()) {
				seekTo(0);
			}

			player.setPlayWhenReady(true);
			toggleButton.setChecked(false);
			toggleButton.setSelected(false);
		}
	}

	public void seekTo(int position) {
		if (player != null) {
			player.seekTo(position);
		}
	}

	public void pause() {
		if (player != null) {
			player.setPlayWhenReady(false);
			toggleButton.setChecked(true);
			toggleButton.setSelected(true);
			showControls();
		}
	}

	@Override
	public void start() {
		play();
	}

	@Override
	public int getBufferPercentage() {
		return player != null ? player.getBufferedPercentage() : 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	/**
	 * Reports the play-when-ready flag, so this is also true while the player is buffering.
	 */
	public boolean isPlaying() {
		return player != null ? player.getPlayWhenReady() : false;
	}

	public int getDuration() {
		// Gives -1 when there is no player; the long duration is narrowed to int for the seek bar
		// and MediaController.
		return player != null ? (int)player.getDuration() : -1;
	}

	public int getCurrentPosition() {
        return player == null ? -1 : (int)player.getCurrentPosition();
	}

	/**
	 * Same as release but prints any exception instead of throwing it.
	 */
	public void releaseQuietly() {
		try { release(); } catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * With no player, prepare(true) builds a new one, reloads the source and seeks to the saved
	 * playbackPosition; otherwise only the backgrounded flag is cleared.
	 */
	public void resume() {
		if (player == null) {
			prepare(true);
		} else {
			player.setBackgrounded(false);
		}
	}

	/**
	 * pause sets the toggle to checked and selected; clearing checked right after leaves the ended
	 * encoding, so the next toggle tap rewinds and plays.
	 */
	private void onPlaybackEnded() {
		seekBar.setProgress(0);
		pause();

		toggleButton.setChecked(false);
		toggleButton.setSelected(true);
		showControls();
	}

	/**
	 * Seeks to the saved position before any source exists and sets sourceNeedsReload, which makes
	 * the next prepare load the media into this new instance.
	 */
	private void initPlayer() {
        // Build the player and associated objects
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveVideoTrackSelection.Factory(new DefaultBandwidthMeter()));
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = new VideoPlaybackController(getContext(), trackSelector, loadControl, null, 0, 5000L);
        player.addListener(eventListener);
        player.setVideoListener(this);
        player.seekTo(playbackPosition);
        player.setVolume(1f);
        sourceNeedsReload = true;
	}

	/**
	 * Throws if there is no current lesson or videoIndex is outside its videos list.
	 */
	private VideoItem getVideoItem() {
		return ActivityEventRegistry.getInstance().currentLesson.videos.get(videoIndex);
	}

	/**
	 * The map is locked so that two data sources created at the same time cannot open two
	 * SimpleCache objects on one folder.
	 */
	private DataSource.Factory createCacheDataSourceFactory() {
		// Each cache directory, whose name includes the video's file_path, gets one SimpleCache
		// with an LRU evictor (50 * 1024 * 1024 = 52,428,800 bytes), shared by every data source
		// and player on it for the life of the process.
		return new DataSource.Factory() {
			@Override
			public DataSource createDataSource() {

				File cacheDir = new File(FacebookSdk.getCacheDir(), "media_cache_" + getVideoItem().file_path);
				SimpleCache simpleCache;
				synchronized (caches) {
					simpleCache = caches.get(cacheDir);
					if (simpleCache == null) {
						LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024);	// 50MB
						simpleCache = new SimpleCache(cacheDir, cacheEvictor);
						caches.put(cacheDir, simpleCache);
					}
				}

                // Cache misses are read through the upstream source from createDataSourceFactory
                // and stored in simpleCache.
                return new CacheDataSource(
                        simpleCache,
                        createDataSourceFactory().createDataSource(),
                        1, // block on cache
                        10 * 1024 * 1024); // 10MB
			}

		};
	}

	/**
	 * DefaultDataSourceFactory picks a network or local reader from the URI scheme; the user agent
	 * is built from the app's package name.
	 */
	private DataSource.Factory createDataSourceFactory() {
		return new DefaultDataSourceFactory(
				getContext(),
				Util.getUserAgent(getContext(), getContext().getPackageName()),
				new DefaultBandwidthMeter()
				);
	}

	/**
	 * Steps run in this order: build the player if absent, load the source only when flagged, then
	 * always reattach the surface and set auto-play to requestFocus.
	 */
	public void prepare(boolean requestFocus) {
		if (player == null) {
			initPlayer();
		}

		// True right after initPlayer and after onPlayerError, so an error is followed by a fresh
		// source load into the same player.
		if (sourceNeedsReload) {
	        DataSource.Factory dataSourceFactory = createCacheDataSourceFactory();
	        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
			ExtractorMediaSource videoSource = new ExtractorMediaSource(
					Uri.parse(getVideoItem().file_path), dataSourceFactory, extractorsFactory, null, null);

	        player.prepare(videoSource);
			sourceNeedsReload = false;
		}

		player.setSurface(surfaceView.getHolder().getSurface());
		player.setPlayWhenReady(requestFocus);
	}

    /**
     * Stores the position before release and then nulls player, so the getters return their
     * defaults and resume rebuilds; bufferingTask ends its own chain once player is null.
     */
    public void release() {
        if (player != null) {
			stopProgressUpdates();
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

	/**
	 * Removing any pending post first keeps a single polling chain; the handler is made once on
	 * the calling thread and is never reset, which eventListener uses as a "READY already seen"
	 * sign.
	 */
	private void startProgressUpdates() {
		stopProgressUpdates();

        if (progressHandler == null) {
        	progressHandler = new Handler();
        }

        progressHandler.postDelayed(progressTask, progressIntervalMs);
		seekBar.setMax(getDuration());
        progressUpdating = true;
    }

	private void stopProgressUpdates() {
        if (progressHandler != null) {
        	progressHandler.removeCallbacks(progressTask);
        }
        progressUpdating = false;
    }

	/**
	 * Shows the buffering layer and starts polling the buffered percentage; the first update lands
	 * after one interval.
	 */
	private void startBufferingUpdates() {
		stopBufferingUpdates();

        if (bufferHandler == null) {
        	bufferHandler = new Handler();
        }

        bufferHandler.postDelayed(bufferingTask, bufferIntervalMs);
		bufferingLayer.setVisibility(View.VISIBLE);
		bufferingUpdating = true;
	}

	/**
	 * Hides the buffering layer; eventListener calls this on both READY and ENDED.
	 */
	private void stopBufferingUpdates() {
        if (bufferHandler != null) {
        	bufferHandler.removeCallbacks(bufferingTask);
        }
		bufferingLayer.setVisibility(View.GONE);
		bufferingUpdating = false;
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
	}

	@Override
	public void onRenderedFirstFrame() {
	}

	/**
	 * Show and hide controls
	 * */
	private void hideControls() {
		controlLayer.setVisibility(View.GONE);
	}
	private void showControls() {
		controlLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Handle toggle button
	 * */

	private void handleToggle() {
		// ToggleButton flips its checked state before this listener runs. A tap while playing
		// arrives checked but unselected and pauses; a tap while paused arrives unchecked and
		// plays; a tap after the end arrives checked and selected, so it seeks to 0 and plays.
		if (toggleButton.isChecked()) {
			if (toggleButton.isSelected()) {
				playerListener.seekTo(0);
				playerListener.play();
			} else {
				playerListener.pause();
			}
		} else {
			playerListener.play();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface can arrive after the player exists; prepare also sets it, covering the other
		// order.
		if (player != null) {
			player.setSurface(holder.getSurface());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// Detaches output so the player does not render into a surface that is being
			// destroyed.
			player.clearSurface();
		}
	}

	/**
	 * KeyListener
	 * */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back, Escape and Menu return false so the key goes on to the hosting screen; every other
		// key goes to the media controller, whose result says whether it was consumed.
		boolean dispatchResult = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ESCAPE
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			dispatchResult = false;
        } else {
        	dispatchResult = controller.dispatchKeyEvent(event);
        }

		return dispatchResult;
	}
	/**
	 * Handle seekbar touch event
	 * */

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only when the finger lifts; the progress is already in milliseconds because the
		// bar's max is the duration.
		seekTo(seekBar.getProgress());
	}

	/**
	 * Click Listener
	 * */
	@Override
	public void onClick(View v) {
    	switch(v.getId()){
	    	case R.id.toggleButton:
	    		handleToggle();
	    		break;

	    	case R.id.root:
	    		// Unlike the toggle, the root view does not change checked on a tap, so checked
	    		// here still means paused and the tap resumes; otherwise it pauses and shows the
	    		// controls.
	    		if (toggleButton.isChecked()) {
	    			playerListener.play();
	    			hideControls();
	    		} else {
	    			playerListener.pause();
	    			showControls();
	    		}

	   			break;

	    	case R.id.feedbackButton:
	    		feedbackListener.onFeedbackClicked();
	    		break;
    	}
	}

	/**
	 * Turns D-pad and media fast-forward and rewind keys into fixed-step seeks and passes every
	 * other key to the standard MediaController.
	 */
	private static final class KeyAwareMediaController extends MediaController {

		private MediaPlayerControl playerControl;

		public KeyAwareMediaController(Context context) {
			super(context);
		}

		@Override
		public void setMediaPlayer(MediaPlayerControl playerControl) {
			super.setMediaPlayer(playerControl);
			this.playerControl = playerControl;
		}

		/**
		 * Uses playerControl, which VideoPlayer hands over through setMediaPlayer. Seeks happen on key down only, but the matching up event also returns true
		 * and does not reach the base class.
		 */
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean result = true;

			int keyCode = event.getKeyCode();

			// Forward steps 15000 ms and backward steps 5000 ms: from 20000 ms, Right seeks to
			// 35000 and Left seeks to 15000, and the controller bar is shown again.
			if (playerControl.canSeekForward() && (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int currentPosition = playerControl.getCurrentPosition();
					playerControl.seekTo(currentPosition + 15000);
					this.show();
				}
			} else if (playerControl.canSeekBackward() && (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int currentPosition = playerControl.getCurrentPosition();
					playerControl.seekTo(currentPosition - 5000);
					this.show();
				}
			} else {
				result = super.dispatchKeyEvent(event);
			}

			return result;
		}

	}


	 /**
	  * Cleared by prepare once the source is loaded; initPlayer and onPlayerError set it again.
	  */
	 private boolean sourceNeedsReload;

	 private ExoPlayer.EventListener eventListener = new ExoPlayer.EventListener() {
		 @Override
		 public void onLoadingChanged(boolean isLoading) {}
		 @Override
		 public void onTimelineChanged(Timeline timeline, Object manifest) {}
		 @Override
		 public void onPositionDiscontinuity() {}
		 @Override
		 public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

		@Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			switch (playbackState) {
				case ExoPlayer.STATE_BUFFERING:
					hideControls();
			        startBufferingUpdates();
			        stopProgressUpdates();
					break;

				case ExoPlayer.STATE_READY:
					hideControls();
			        stopBufferingUpdates();

					// progressHandler is null only before the first startProgressUpdates. Together
					// with startedOnce, this pauses on the very first READY, so the video waits on
					// its controls instead of playing.
					boolean firstTime = progressHandler == null;

					if (firstTime && startedOnce == false) {
						pause();
						startedOnce = true;
					}

					startProgressUpdates();

					// BUFFERING then READY is reported; a repeated READY, as when play-when-ready
					// changes without rebuffering, is not.
					if (lastPlaybackState == ExoPlayer.STATE_BUFFERING) {
						playerListener.onPlaybackStateChanged(playbackState);
					}

					lastPlaybackState = playbackState;
					return;

				case ExoPlayer.STATE_ENDED:
			        stopBufferingUpdates();
			        stopProgressUpdates();
					onPlaybackEnded();
					break;

				default:
					break;
			}

			playerListener.onPlaybackStateChanged(playbackState);
			lastPlaybackState = playbackState;
		}

		@Override
		public void onPlayerError(ExoPlaybackException e) {
			// Decoder setup failures get specific messages: a failed decoder query, a missing
			// secure decoder, or no decoder for the MIME type when no decoder was named, or the
			// decoder name if one failed to start. Every other error uses the error_drm_unknown
			// text.
			String errorString = null;

			if (e instanceof ExoPlaybackException && e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
				// Special case for decoder initialization failures.
				MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
						(MediaCodecRenderer.DecoderInitializationException) e.getCause();
				if (decoderInitializationException.decoderName == null) {
					if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
						errorString = getContext().getString(R.string.error_querying_decoders);
					} else if (decoderInitializationException.secureDecoderRequired) {
						errorString = getContext().getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
					} else {
						errorString = getContext().getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
					}
				} else {
					errorString = getContext().getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
				}
			} else {
				errorString = getContext().getString(R.string.error_drm_unknown);
			}

			// Flags the source for reload so the next prepare starts loading again, then shows the
			// controls and hands the message to playerListener.
			sourceNeedsReload = true;
			showControls();
			playerListener.onPlayerError(errorString);
		}
	};

}
