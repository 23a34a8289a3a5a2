/*
 * Embeds a video player: setupViews builds a black container holding a centred SurfaceView, a
 * loading spinner, status text and a hidden control bar, and once the surface exists
 * surfaceCreated calls createPlayer to start an Android MediaPlayer. Player callbacks, seek-bar
 * events and helper tasks all read and write one numeric playerState, and updateControls and
 * updateProgress redraw the views from it. Stream type 0 plays url directly, type 1 starts a
 * LiveConverterTask thread, and prepareDataSource plays the URL that resolveRedirect reads from a
 * 302 reply. For a live stream with a liveUrl, seeking rebuilds the request through native methods
 * and recreates the player, keeping the skipped time in seekOffset. surfaceDestroyed saves the
 * position for getCurrentPos, then releases the player and resets the fields.
 */
package com.fenvoro.lemon_java;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoro.puffin.R;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import unnamed.FullscreenClickListener;
import unnamed.LiveConverterTask;
import unnamed.LoadingLayoutListener;
import unnamed.PlayPauseClickListener;
import unnamed.PlaybackProgressTask;
import unnamed.RedirectRetryTask;
import unnamed.SeekRetryTask;
import unnamed.StringRes;
import unnamed.SurfaceTouchListener;

/**
 * The view is its own listener for player, surface and seek-bar events, so every callback works on
 * the same fields.
 */
public class NativePlayerView extends FrameLayout implements
	MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback,
	SeekBar.OnSeekBarChangeListener {
	/**
	 * Latest buffered percentage (0 to 100) from onBufferingUpdate, drawn as the seek bar's
	 * secondary progress.
	 */
	private int bufferPercent;
	/**
	 * Location header of a 302 reply, set by resolveRedirect and used by prepareDataSource as the
	 * data source.
	 */
	private String redirectUrl;
	/**
	 * String resource that updateControls puts in statusText when playerState is 7.
	 */
	private int errorResId;
	/**
	 * Last seek-bar value moved by the user, a percentage of durationMs; onStopTrackingTouch turns
	 * it into milliseconds.
	 */
	private int seekProgress;
	/**
	 * Milliseconds skipped by a live-stream seek. A recreated player counts from zero, so this is
	 * added to getCurrentPosition wherever a shown or saved position is needed.
	 */
	private int seekOffset;
	/**
	 * Position in milliseconds, seekOffset included, captured in surfaceDestroyed and returned by
	 * getCurrentPos.
	 */
	private int savedPosition;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private FrameLayout videoContainer;
	/**
	 * Pixel size the surface got in setupViews after fitting the source aspect ratio; resetState
	 * sets both back to 0.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Read by updateControls and updateProgress: 1 after resetState, 2 while preparing, 3 once
	 * prepared, 4 once the position passes 0, 6 while releasing, 7 on error, 8 while a live seek
	 * reloads, 9 after a normal end. This class never sets 5; updateControls shows the play icon
	 * for it.
	 */
	private int playerState;
	private MediaPlayer mediaPlayer = null;
	private ProgressBar loadingProgress = null;
	private TextView statusText = null;
	private LinearLayout controlBar = null;
	private ImageButton playPauseButton = null;
	private ImageButton fullscreenButton = null;
	private FrameLayout timeContainer = null;
	private LinearLayout seekContainer = null;
	private TextView currentTimeText = null;
	private TextView totalTimeText = null;
	private SeekBar seekBar = null;
	private boolean contentError = false;
	private boolean prepared = false;
	private boolean initialized = true;
	/**
	 * Carries retries and error display posted from resolveRedirect and onCompletion; helpers
	 * reach it through getTaskHandler.
	 */
	private Handler handler = new TaskRunner();
	/**
	 * Runs PlaybackProgressTask from onPrepared; each teardown path waits up to 3 seconds for it
	 * with join, then drops the reference whether or not it ended.
	 */
	private Thread playbackThread = null;
	private boolean converting = false;
	/**
	 * Checked before onCompletion redraws controls and before onSeekComplete restarts playback.
	 */
	private boolean active = true;
	private Activity activity;
	/**
	 * Played directly when streamType is 0; a live seek replaces it with the rebuilt request.
	 */
	private String url;
	private int sourceIndex;
	private int sourceOffset;
	private int sourceWidth;
	private int sourceHeight;
	/**
	 * Total length in milliseconds; when it is 0 or less, updateProgress takes the player's
	 * duration instead.
	 */
	private int durationMs;
	/**
	 * 0 sets url as the data source in createPlayer, 1 starts a LiveConverterTask thread there;
	 * any nonzero type with a non-null liveUrl seeks by recreating the player.
	 */
	private int streamType;
	private boolean fullScreen;
	/**
	 * When null, seeking and early completion take the plain MediaPlayer paths.
	 */
	private String liveUrl;

	// Accessors used by the view's helper tasks and listeners.
	public static int setPlayerState(NativePlayerView view, int playerState) {
		view.playerState = playerState;
		return playerState;
	}

	public static ProgressBar getLoadingProgress(NativePlayerView view) {
		return view.loadingProgress;
	}

	public static String setUrl(NativePlayerView view, String url) {
		view.url = url;
		return url;
	}

	/**
	 * Lets helper tasks form a seek request through the native builder; the offset is in
	 * milliseconds.
	 */
	public static String buildSeekStreamRequest(NativePlayerView view, String url, int progressMilliseconds) {
		return view.nativeBuildRequestToSeekStreamWithUrl(url, progressMilliseconds);
	}

	public static void updateControlsOf(NativePlayerView view, boolean showOnClick) {
		view.updateControls(showOnClick);
	}

	public static int setSeekOffset(NativePlayerView view, int seekOffset) {
		view.seekOffset = seekOffset;
		return seekOffset;
	}

	public static TextView getStatusText(NativePlayerView view) {
		return view.statusText;
	}

	/**
	 * Lets helper tasks wrap a URL as a live-stream request through the native builder.
	 */
	public static String buildLiveStreamRequest(NativePlayerView view, String url) {
		return view.nativeBuildRequestToLiveStreamWithUrl(url);
	}

	public static boolean setPrepared(NativePlayerView view, boolean prepared) {
		view.prepared = prepared;
		return prepared;
	}

	public static LinearLayout getControlBar(NativePlayerView view) {
		return view.controlBar;
	}

	public static void resolveRedirectOf(NativePlayerView view, String url) {
		view.resolveRedirect(url);
	}

	public static boolean setConverting(NativePlayerView view, boolean converting) {
		view.converting = converting;
		return converting;
	}

	public static void stopLiveStreamConverter(NativePlayerView view) {
		view.nativeStopLiveStreamConverter();
	}

	public static String getLiveUrl(NativePlayerView view) {
		return view.liveUrl;
	}

	public static String getUrl(NativePlayerView view) {
		return view.url;
	}

	public static MediaPlayer getMediaPlayer(NativePlayerView view) {
		return view.mediaPlayer;
	}

	public static void createPlayerOf(NativePlayerView view) {
		view.createPlayer();
	}

	public static int getPlayerState(NativePlayerView view) {
		return view.playerState;
	}

	public static int getSeekOffset(NativePlayerView view) {
		return view.seekOffset;
	}

	public static Handler getTaskHandler(NativePlayerView view) {
		return view.handler;
	}

	public static void updateProgressOf(NativePlayerView view) {
		view.updateProgress();
	}

	public static boolean isActive(NativePlayerView view) {
		return view.active;
	}

	public static FrameLayout getVideoContainer(NativePlayerView view) {
		return view.videoContainer;
	}

	public static ImageButton getPlayPauseButton(NativePlayerView view) {
		return view.playPauseButton;
	}

	public static boolean isConverting(NativePlayerView view) {
		return view.converting;
	}

	public static void prepareDataSourceOf(NativePlayerView view) {
		view.prepareDataSource();
	}

	/**
	 * The context must be an Activity, or the cast below throws; it is used for the views, the
	 * display size and finish(). durationSeconds is kept as milliseconds, so 90 becomes 90000.
	 */
	public NativePlayerView(Context context, String url, int sourceIndex, int sourceOffset, int sourceWidth, int sourceHeight, int durationSeconds, int streamType, boolean fullScreen, BrowserFrameView frameView, String liveUrl) {
		super(context);
		this.activity = (Activity) context;
		this.url = url;
		this.sourceIndex = sourceIndex;
		this.sourceOffset = sourceOffset;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
		this.durationMs = durationSeconds * 1000;
		this.streamType = streamType;
		this.fullScreen = fullScreen;
		this.liveUrl = liveUrl;
	}

	/**
	 * MediaPlayer reports the buffered percentage here; progress is redrawn at once so the
	 * secondary bar keeps pace.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.bufferPercent = percent;
		this.updateProgress();
	}

	public void onCompletion(MediaPlayer mp) {
		// Ignores callbacks from a player that has since been replaced.
		if (mp == this.mediaPlayer) {
			int mediaPlayerPosition = this.mediaPlayer.getCurrentPosition();
			int currentPosition = this.seekOffset + mediaPlayerPosition;
			// Example on a live stream of 180000 ms with seekOffset 60000: ending at player
			// position 30000 gives 90000, below 179000, so a SeekRetryTask resumes from 90000
			// instead of finishing.
			if (this.streamType != 0 && this.liveUrl != null && mediaPlayerPosition != 0 && currentPosition < this.durationMs - 1000) {
				this.handler.post(new SeekRetryTask(this, currentPosition));
			} else {
				// A player that ends at position 0 never played anything, so this counts as the
				// server being unreachable.
				if (mediaPlayerPosition == 0) {
					this.playerState = 7;
					this.errorResId = StringRes.video_HLS_server_unreachable;
				} else {
					this.playerState = 9;
				}

				if (this.active) {
					this.updateControls(false);
				}
			}

			if (this.playbackThread != null) {
				try {
					this.playbackThread.join(3000L);
				} catch (Exception ignored) {
				}

				this.playbackThread = null;
			}

			// Only a normal end closes the activity; state 7 stays on screen with its message.
			if (this.playerState == 9) {
				this.activity.finish();
			}
		}
	}

	/**
	 * Before preparation a failure is reported as a network error, afterwards as a content error.
	 * Returning true tells MediaPlayer the error is handled, so it does not also call
	 * onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.playerState = 7;
		if (!this.prepared && !this.contentError) {
			this.errorResId = StringRes.video_player_network_error;
		} else {
			this.errorResId = StringRes.video_player_content_error;
		}

		this.updateControls(false);
		if (this.playbackThread != null) {
			try {
				this.playbackThread.join(3000L);
			} catch (Exception ignored) {
			}

			this.playbackThread = null;
		}

		return true;
	}

	/**
	 * Starts playback at once and starts the progress thread; the button is re-enabled here after
	 * onStopTrackingTouch disabled it for a live seek.
	 */
	public void onPrepared(MediaPlayer mp) {
		this.prepared = true;
		this.playerState = 3;
		this.playPauseButton.setImageResource(R.drawable.video_pause);
		this.playPauseButton.setEnabled(true);
		this.mediaPlayer.start();
		this.playbackThread = new Thread(new PlaybackProgressTask(this));
		this.playbackThread.start();
	}

	/**
	 * Must run before the surface is created, because createPlayer hands surfaceHolder to the
	 * player and surfaceCreated only fires after the callback below is registered.
	 */
	public void setupViews() {
		this.videoContainer = new FrameLayout(this.activity);
		this.videoContainer.setBackgroundColor(Color.BLACK);
		int videoContainerWidth;
		int videoContainerHeight;
		// In full screen the container takes the display size; otherwise it is exactly the source
		// size, so the fit below fills it.
		if (this.fullScreen) {
			Display display = this.activity.getWindowManager().getDefaultDisplay();
			videoContainerWidth = display.getWidth();
			videoContainerHeight = display.getHeight();
		} else {
			videoContainerWidth = this.sourceWidth;
			videoContainerHeight = this.sourceHeight;
		}

		LayoutParams videoContainerLayoutParams = new LayoutParams(videoContainerWidth, videoContainerHeight);
		videoContainerLayoutParams.leftMargin = 0;
		videoContainerLayoutParams.topMargin = 0;
		videoContainerLayoutParams.gravity = Gravity.TOP;
		this.addView(this.videoContainer, videoContainerLayoutParams);
		float videoAspectRatio = (float) this.sourceWidth / (float) this.sourceHeight;
		int videoDisplayWidth;
		int videoDisplayHeight;
		// Fits the source inside the container. A 640x360 source (1.78) in 1280x1024 (1.25) is
		// wider, so it takes width 1280 and height 1280 / 1.78 = 720; a 360x640 source in 1280x720
		// gets height 720 and width 720 × 0.5625 = 405.
		if (videoAspectRatio >= (float) videoContainerWidth / (float) videoContainerHeight) {
			videoDisplayWidth = videoContainerWidth;
			videoDisplayHeight = (int) ((float) videoContainerWidth / videoAspectRatio);
		} else {
			videoDisplayHeight = videoContainerHeight;
			videoDisplayWidth = (int) ((float) videoContainerHeight * videoAspectRatio);
		}

		this.videoWidth = videoDisplayWidth;
		this.videoHeight = videoDisplayHeight;
		this.surfaceView = new SurfaceView(this.activity);
		this.surfaceView.setBackgroundColor(16711680);
		LayoutParams surfaceParams = new LayoutParams(videoDisplayWidth, videoDisplayHeight, Gravity.CENTER);
		this.videoContainer.addView(this.surfaceView, surfaceParams);
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.setSizeFromLayout();
		// Registering this view makes surfaceCreated and surfaceDestroyed drive the player's life.
		this.surfaceHolder.addCallback(this);
		// MediaPlayer output needs push buffers on older Android versions.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceView.setVisibility(View.VISIBLE);
		this.surfaceView.setOnTouchListener(new SurfaceTouchListener(this));
		this.loadingProgress = new ProgressBar(this.activity);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		this.videoContainer.addView(this.loadingProgress, progressParams);
		this.statusText = new TextView(this.activity);
		this.statusText.setText(StringRes.video_player_downloading);
		// The layout listener receives this view; statusText starts with the downloading message.
		this.loadingProgress.getViewTreeObserver().addOnGlobalLayoutListener(new LoadingLayoutListener(this));
		this.controlBar = new LinearLayout(this.activity);
		LayoutParams controlBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		this.videoContainer.addView(this.controlBar, controlBarParams);
		this.controlBar.setBackgroundColor(Integer.MIN_VALUE);
		this.controlBar.setOrientation(LinearLayout.HORIZONTAL);
		this.controlBar.setGravity(Gravity.CENTER);
		// Starts hidden; updateControls toggles it when called with showOnClick true.
		this.controlBar.setVisibility(View.GONE);
		this.playPauseButton = new ImageButton(this.activity);
		this.playPauseButton.setBackgroundColor(Color.TRANSPARENT);
		this.playPauseButton.setImageResource(R.drawable.video_pause);
		this.playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
		LinearLayout.LayoutParams playPauseLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		playPauseLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		this.controlBar.addView(this.playPauseButton, playPauseLayoutParams);
		this.seekContainer = new LinearLayout(this.activity);
		this.seekContainer.setOrientation(LinearLayout.VERTICAL);
		this.timeContainer = new FrameLayout(this.activity);
		this.totalTimeText = new TextView(this.activity);
		this.totalTimeText.setTextColor(Color.WHITE);
		this.totalTimeText.setText("00:00");
		FrameLayout.LayoutParams totalTimeLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		this.timeContainer.addView(this.totalTimeText, totalTimeLayoutParams);
		this.currentTimeText = new TextView(this.activity);
		this.currentTimeText.setTextColor(Color.WHITE);
		this.currentTimeText.setText("00:00");
		FrameLayout.LayoutParams currentTimeLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		this.timeContainer.addView(this.currentTimeText, currentTimeLayoutParams);
		this.seekContainer.addView(this.timeContainer);
		this.seekBar = new SeekBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);
		this.seekBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.progress_bar_loading));
		// With a maximum of 100, both primary and secondary progress are percentages.
		this.seekBar.setMax(100);
		this.seekBar.setOnSeekBarChangeListener(this);
		int seekBarHeight = (int) this.getContext().getResources().getDimension(R.dimen.progress_bar_height);
		int seekBarPadding = (int) this.getContext().getResources().getDimension(R.dimen.progress_bar_padding);
		this.seekBar.setPadding(0, seekBarPadding, 0, seekBarPadding);
		// Height leaves room for the bar plus the padding above and below it.
		LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekBarHeight + seekBarPadding * 2);
		this.seekBar.setLayoutParams(seekBarLayoutParams);
		this.seekContainer.addView(this.seekBar);
		LinearLayout.LayoutParams seekContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the seek area take the row's free width between the two buttons.
		seekContainerLayoutParams.weight = 1.0F;
		seekContainerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		seekContainerLayoutParams.rightMargin = seekBarHeight;
		this.controlBar.addView(this.seekContainer, seekContainerLayoutParams);
		this.fullscreenButton = new ImageButton(this.activity);
		this.fullscreenButton.setImageResource(R.drawable.video_return_from_fullscreen);
		// Hidden when the view was created full screen.
		if (this.fullScreen) {
			this.fullscreenButton.setVisibility(View.GONE);
		}

		this.fullscreenButton.setOnClickListener(new FullscreenClickListener(this));
		LinearLayout.LayoutParams fullscreenLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.fullscreenButton.setLayoutParams(fullscreenLayoutParams);
		this.controlBar.addView(this.fullscreenButton);
	}

	/**
	 * A player is created only when none exists, so a surface made again after surfaceDestroyed
	 * gets a new one.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		holder.getSurface();
		if (this.mediaPlayer == null) {
			this.createPlayer();
		}

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The position is read before releasePlayer sets mediaPlayer to null; a player at 15000 with
	 * seekOffset 60000 saves 75000.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (this.mediaPlayer != null) {
			this.savedPosition = this.mediaPlayer.getCurrentPosition() + this.seekOffset;
		}

		this.releasePlayer();
		this.resetState();
	}

	/**
	 * Blocking network I/O, so it must not run on the main thread. Only a 302 whose Location
	 * contains both "/index.m3u8" and "/stream-" schedules a retry; a 302 to another place does
	 * nothing. Another reply, or any exception, including a missing Location, has the network
	 * error shown.
	 */
	private void resolveRedirect(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			// Redirects are not followed, so the 302 reply and its Location header can be read
			// here.
			connection.setInstanceFollowRedirects(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				this.redirectUrl = connection.getHeaderField("Location");
				int indexOfIndexM3u8 = this.redirectUrl.indexOf("/index.m3u8");
				int indexOfStream = this.redirectUrl.indexOf("/stream-");
				if (indexOfIndexM3u8 != -1 && indexOfStream != -1) {
					// The retry is posted to the handler with a 10 ms delay instead of running on
					// this I/O thread.
					this.handler.postDelayed(new RedirectRetryTask(this), 10L);
				}
			} else {
				this.handler.post(this::showNetworkError);
			}
		} catch (Exception e) {
			this.handler.post(this::showNetworkError);
		} finally {
			// The connection is closed on every path, exceptions included.
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * Called directly when player setup throws, and posted through the handler from
	 * resolveRedirect.
	 */
	private void showNetworkError() {
		this.playerState = 7;
		this.errorResId = StringRes.video_player_network_error;
		this.updateControls(false);
	}

	/**
	 * Plays redirectUrl, which resolveRedirect sets. State 7 is set when setup throws, else 2.
	 */
	private void prepareDataSource() {
		try {
			this.mediaPlayer.setDataSource(this.redirectUrl);
			this.mediaPlayer.setDisplay(this.surfaceHolder);
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnBufferingUpdateListener(this);
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnSeekCompleteListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			// Listeners are set before prepareAsync so onPrepared, onError and the rest reach this
			// view.
			this.mediaPlayer.prepareAsync();
		} catch (Exception e) {
			this.showNetworkError();
			return;
		}

		this.playerState = 2;
		this.updateControls(false);
	}

	/**
	 * Called from surfaceCreated and after a live seek. For any type other than 0 the player is
	 * left without a data source here. Every path that does not return ends in state 2 with the
	 * controls redrawn.
	 */
	private void createPlayer() {
		this.mediaPlayer = new MediaPlayer();

		try {
			if (this.streamType == 1) {
				(new Thread(new LiveConverterTask(this))).start();
			}
		} catch (Exception e) {
			this.playerState = 7;
			this.updateControls(false);
		}

		if (this.streamType == 0) {
			try {
				this.mediaPlayer.setDataSource(this.url);
				this.mediaPlayer.setDisplay(this.surfaceHolder);
				this.mediaPlayer.setOnPreparedListener(this);
				this.mediaPlayer.setOnBufferingUpdateListener(this);
				this.mediaPlayer.setOnCompletionListener(this);
				this.mediaPlayer.setOnSeekCompleteListener(this);
				this.mediaPlayer.setOnErrorListener(this);
				this.mediaPlayer.prepareAsync();
			} catch (Exception e) {
				this.showNetworkError();
				return;
			}
		}

		this.playerState = 2;
		this.updateControls(false);
	}

	/**
	 * Sets state 6 first, then waits for the progress thread before touching the player.
	 */
	public void releasePlayer() {
		this.playerState = 6;
		if (this.playbackThread != null) {
			try {
				this.playbackThread.join(3000L);
			} catch (Exception ignored) {
			}

			this.playbackThread = null;
		}

		if (this.mediaPlayer != null) {
			try {
				// stop throws IllegalStateException when the player never reached a playable
				// state; ignoring it lets release still run.
				this.mediaPlayer.stop();
			} catch (IllegalStateException ignored) {
			}
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}

		// Views are hidden and their fields cleared, which is why updateControls checks for null
		// in states 7 and 8.
		if (this.surfaceView != null) {
			this.surfaceView.setVisibility(View.GONE);
			this.surfaceView = null;
		}

		if (this.statusText != null) {
			this.statusText.setVisibility(View.GONE);
			this.statusText = null;
		}

		if (this.loadingProgress != null) {
			this.loadingProgress.setVisibility(View.GONE);
			this.loadingProgress = null;
		}

		if (this.totalTimeText != null) {
			this.totalTimeText.setVisibility(View.GONE);
			this.totalTimeText = null;
		}

		if (this.currentTimeText != null) {
			this.currentTimeText.setVisibility(View.GONE);
			this.currentTimeText = null;
		}

		if (this.seekBar != null) {
			this.seekBar.setVisibility(View.GONE);
			this.seekBar = null;
		}

		if (this.videoContainer != null) {
			this.videoContainer.setVisibility(View.GONE);
			this.videoContainer = null;
		}

	}

	/**
	 * Returns fields to their starting values after releasePlayer; url and liveUrl are cleared.
	 */
	public void resetState() {
		this.videoWidth = this.videoHeight = 0;
		this.prepared = false;
		this.contentError = false;
		this.initialized = true;
		this.playerState = 1;
		this.url = "";
		this.liveUrl = "";
	}

	/**
	 * With showOnClick true, states 3, 4 and 5 toggle the control bar between GONE and VISIBLE;
	 * state 9 toggles it always. States 7 and 8 check views for null, as releasePlayer may have
	 * cleared them. Any other state changes nothing.
	 */
	private void updateControls(boolean showOnClick) {
		if (this.playerState == 3) {
			if (showOnClick) {
				if (this.controlBar.getVisibility() == View.GONE) {
					this.controlBar.setVisibility(View.VISIBLE);
				} else if (this.controlBar.getVisibility() == View.VISIBLE) {
					this.controlBar.setVisibility(View.GONE);
				}
			}
		} else if (this.playerState == 4) {
			// First real progress: the spinner and status text go and the pause icon shows.
			this.loadingProgress.setVisibility(View.GONE);
			this.statusText.setVisibility(View.GONE);
			this.playPauseButton.setImageResource(R.drawable.video_pause);
			if (showOnClick) {
				if (this.controlBar.getVisibility() == View.GONE) {
					this.controlBar.setVisibility(View.VISIBLE);
				} else if (this.controlBar.getVisibility() == View.VISIBLE) {
					this.controlBar.setVisibility(View.GONE);
				}
			}
		} else if (this.playerState == 5) {
			this.playPauseButton.setImageResource(R.drawable.video_play);
			if (showOnClick) {
				if (this.controlBar.getVisibility() == View.GONE) {
					this.controlBar.setVisibility(View.VISIBLE);
				} else if (this.controlBar.getVisibility() == View.VISIBLE) {
					this.controlBar.setVisibility(View.GONE);
				}
			}
		} else if (this.playerState == 7) {
			if (this.loadingProgress != null) {
				this.loadingProgress.setVisibility(View.GONE);
			}

			if (this.statusText != null) {
				this.statusText.setText(this.errorResId);
				this.statusText.setVisibility(View.VISIBLE);
			}
		} else if (this.playerState == 9) {
			if (this.controlBar.getVisibility() == View.GONE) {
				this.controlBar.setVisibility(View.VISIBLE);
			} else if (this.controlBar.getVisibility() == View.VISIBLE) {
				this.controlBar.setVisibility(View.GONE);
			}
		} else if (this.playerState == 8) {
			if (this.loadingProgress != null) {
				this.loadingProgress.setVisibility(View.VISIBLE);
			}

			if (this.statusText != null) {
				this.statusText.setText(StringRes.video_player_seeking);
				this.statusText.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Moves state 3 to 4 once the player reports a position above 0, which updateControls turns
	 * into hiding the spinner.
	 */
	private void updateProgress() {
		if (this.playerState == 3 && this.mediaPlayer.getCurrentPosition() > 0) {
			this.playerState = 4;
			this.updateControls(false);
		}

		// && binds tighter than ||, so states 3 and 4 always redraw, and state 9 only when
		// streamType is not 1.
		if (this.playerState == 4 || this.playerState == 3 || this.playerState == 9 && this.streamType != 1) {
			this.currentTimeText.setVisibility(View.VISIBLE);
			this.totalTimeText.setVisibility(View.VISIBLE);
			this.totalTimeText.setVisibility(View.VISIBLE);
			// A duration of 0 or less from the constructor is replaced by the player's own.
			if (this.durationMs <= 0) {
				this.durationMs = this.mediaPlayer.getDuration();
			}

			if (this.durationMs > 0) {
				this.seekBar.setSecondaryProgress(this.bufferPercent);
				// Progress counts from the seek point: player at 30000 with seekOffset 60000 and
				// duration 180000 gives 90000 × 100 / 180000 = 50.
				this.seekBar.setProgress((this.mediaPlayer.getCurrentPosition() + this.seekOffset) * 100 / this.durationMs);
				int durationSeconds = this.durationMs / 1000;
				// The position is rounded to the nearest second, while the duration above is cut
				// down.
				int currentPositionSeconds = (int) Math.round((double) (this.mediaPlayer.getCurrentPosition() + this.seekOffset) / 1000.0D);
				// Splits seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5, shown as
				// 01:02:05; without hours only mm:ss is shown.
				int durationHours = durationSeconds / 3600;
				int durationMinuteSeconds = durationSeconds - durationHours * 60 * 60;
				int durationMinuteByHour = durationMinuteSeconds / 60;
				int durationSecondsOfMinute = durationMinuteSeconds - durationMinuteByHour * 60;
				String durationText;
				if (durationHours == 0) {
					durationText = String.format("%02d:%02d", new Object[]{durationMinuteByHour, durationSecondsOfMinute});
				} else {
					durationText = String.format("%02d:%02d:%02d", new Object[]{durationHours, durationMinuteByHour, durationSecondsOfMinute});
				}

				int currentPositionHours = currentPositionSeconds / 3600;
				int currentPositionMinuteSeconds = currentPositionSeconds - currentPositionHours * 60 * 60;
				int currentPositionMinutes = currentPositionMinuteSeconds / 60;
				int currentPositionSecondsOfMinute = currentPositionMinuteSeconds - currentPositionMinutes * 60;
				String currentPositionText;
				if (currentPositionHours == 0) {
					currentPositionText = String.format("%02d:%02d", new Object[]{currentPositionMinutes, currentPositionSecondsOfMinute});
				} else {
					currentPositionText = String.format("%02d:%02d:%02d", new Object[]{currentPositionHours, currentPositionMinutes, currentPositionSecondsOfMinute});
				}

				this.totalTimeText.setText(durationText);
				this.currentTimeText.setText(currentPositionText);
			}
		}

	}

	/**
	 * Holds the value saved by the last surfaceDestroyed, or 0 before any.
	 */
	public int getCurrentPos() {
		return this.savedPosition;
	}

	/**
	 * Only user moves change seekProgress; the time label previews the target without seeking.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			this.seekProgress = progress;
			if (this.durationMs > 0) {
				// The result is whole seconds: durationMs / 1000 times the fraction, so 600000 at
				// 50 gives 300, shown as 05:00.
				int seekMilliseconds = (int) ((float) this.durationMs / 1000.0F * ((float) this.seekProgress / 100.0F));
				int seekHours = seekMilliseconds / 3600;
				int seekMinuteSeconds = seekMilliseconds - seekHours * 60 * 60;
				int seekMinutes = seekMinuteSeconds / 60;
				int seekSecondsOfMinute = seekMinuteSeconds - seekMinutes * 60;
				String seekTimeText;
				if (seekHours == 0) {
					seekTimeText = String.format("%02d:%02d", new Object[]{seekMinutes, seekSecondsOfMinute});
				} else {
					seekTimeText = String.format("%02d:%02d:%02d", new Object[]{seekHours, seekMinutes, seekSecondsOfMinute});
				}

				this.currentTimeText.setText(seekTimeText);
			}
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The target is durationMs times the percentage: 180000 at 25 gives 45000. Playback pauses and
	 * the button is disabled until onPrepared or onSeekComplete enables it again.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progressMilliseconds = (int) ((float) this.durationMs * ((float) this.seekProgress / 100.0F));
		this.mediaPlayer.pause();
		this.playPauseButton.setEnabled(false);
		if (this.streamType != 0 && this.liveUrl != null) {
			this.playerState = 8;
			this.updateControls(false);
			this.nativeStopLiveStreamConverter();
			// The seek request is built from liveUrl, then wrapped as a live-stream request, and
			// the result replaces url.
			this.url = this.nativeBuildRequestToSeekStreamWithUrl(this.liveUrl, progressMilliseconds);
			this.url = this.nativeBuildRequestToLiveStreamWithUrl(this.url);
			if (this.playbackThread != null) {
				try {
					this.playbackThread.join(3000L);
				} catch (Exception ignored) {
				}

				this.playbackThread = null;
			}

			this.mediaPlayer.release();
			this.prepared = false;
			// The new player starts at zero, so seekOffset makes that zero count as 45000 in the
			// example above.
			this.seekOffset = progressMilliseconds;
			this.createPlayer();
		} else {
			// A plain seek; onSeekComplete restarts playback and re-enables the button.
			this.mediaPlayer.seekTo(progressMilliseconds);
		}
	}

	/**
	 * Playback resumes only while the view is active.
	 */
	public void onSeekComplete(MediaPlayer mediaPlayer) {
		if (this.active) {
			this.mediaPlayer.start();
			this.playPauseButton.setEnabled(true);
		}

	}

	/**
	 * Native methods implemented outside Java; the results of the two builders become url in a
	 * live seek.
	 */
	private native String nativeBuildRequestToLiveStreamWithUrl(String url);

	private native String nativeBuildRequestToSeekStreamWithUrl(String url, int progressMilliseconds);

	private native void nativeStopLiveStreamConverter();
}
