/*
 * Shows a video in a MediaPlayer-backed surface with its own control bar, inside a FrameLayout
 * that is either a given size or fills the display. createVideoContainer builds the views and
 * registers for surface callbacks. surfaceCreated then creates the player, which loads the URL
 * directly or, when mHLS is 1, after a background HTTP request resolves a redirect. Player
 * callbacks, a once-a-second polling thread and the seek bar all share mVideoStatus, and updateUI
 * and updateProgressBar redraw the controls from it. A seek either calls MediaPlayer.seekTo or
 * releases the player and loads a new stream that begins at the target time, keeping that offset
 * in mVideoSeekTo; surfaceDestroyed records the position and tears everything down.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.TaskRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Acts as its own listener for the surface, the seek bar and all six MediaPlayer callbacks it
 * registers, so every callback works on the same fields below.
 */
public class NativePlayerView extends FrameLayout implements SurfaceHolder.Callback,
                                                             SeekBar.OnSeekBarChangeListener,
                                                             MediaPlayer.OnSeekCompleteListener,
                                                             MediaPlayer.OnPreparedListener,
                                                             MediaPlayer.OnVideoSizeChangedListener,
                                                             MediaPlayer.OnBufferingUpdateListener,
                                                             MediaPlayer.OnCompletionListener,
                                                             MediaPlayer.OnErrorListener{
    
    private Activity mActivity;
    /**
     * Assigned only when the constructor gets a non-null owner; used for the full-screen request
     * and to release the wake lock.
     */
    private LemonActivity mLemon;
    
    private FrameLayout mVideoContainer;
    private SurfaceHolder mSurfaceHolder;
    private int mSurfaceWidth, mSurfaceHeight;
    private View mStatusContainer;
    private TextView mStatusText;
    private ProgressBar mWaitingIndicator;
    private SurfaceView mSurfaceView;
    private MediaController mMediaController;
    private Bundle mExtras;
    private MediaPlayer mMediaPlayer = null;
    private ProgressBar mVideoWaitingIndicator = null;
    private TextView mVideoShowingMsg = null;
    private LinearLayout mVideoCtrlContainer = null;
    private ImageButton mVideoPlayBtn = null;
    private ImageButton mVideoFullScreenBtn = null;
    private FrameLayout mVideoInfoContainor = null;
    private LinearLayout mVideoProgressContainer = null;
    private android.widget.TextView mTxtVideoCurrentPos = null;
    private android.widget.TextView mTxtVideoDuration = null;
    private SeekBar mVideoSeekBar = null;
    private FrameLayout.LayoutParams mEmbededLayoutParams;
    private String mVideoUrl, mVideoOriginalUrl;
    /**
     * Requested placement and size in pixels; mVideoX and mVideoY are read only by pinchMove.
     * mVideoDuration is in milliseconds, taken from the constructor or, when not positive, from
     * the player.
     */
    private int mVideoX, mVideoY, mVideoWidth, mVideoHeight, mVideoDuration;
    /**
     * Surface size after aspect-ratio fitting in createVideoContainer; pinchMove scales from it.
     */
    private int mVideoSurfaceWidth, mVideoSurfaceHeight;
    /**
     * mVideoStatus holds one of the ST_ constants and is read by the polling thread as well as the
     * callbacks; mVideoErrorCode is a string resource id that updateUI shows on error.
     */
    private int mVideoStatus, mVideoErrorCode;
    /**
     * mHLS selects how preloadVideo loads the URL and whether onStopTrackingTouch can seek inside
     * the current player.
     */
    private int mHLS, mVideoKey;
    /**
     * Buffering percentage from onBufferingUpdate, shown as the seek bar's secondary progress.
     */
    private int mVideoDownloadPercentage;
    /**
     * Last seek bar value set by the user, 0 to 100, used when the drag ends.
     */
    private int mVideoSeekingPercentage;
    /**
     * Milliseconds at which the current stream begins after a stream-based seek; added to the
     * player's position wherever a position is shown or saved.
     */
    private int mVideoSeekTo;
    /**
     * HTML5 playback starts only once both of these are true; onError also uses them to tell a
     * network failure from a content failure.
     */
    private boolean mVideoSizeChanged;
    private boolean mVideoPrepared;
    private boolean mHTML5Video;
    /**
     * When true the container fills the display and the full-screen button is hidden.
     */
    private boolean mFullScreenOnly;
    private boolean mVideoFullScreen = true;
    private Handler mHandler;
    /**
     * Polling thread started in onPrepared; each path that stops it sets a status that ends its
     * loop first, then joins it for up to 3 seconds.
     */
    private Thread mCurrentPosThread;
    private BrowserFrameView mOwner;
    /**
     * Flipped by the full-screen button; only the change from false to true calls into the
     * activity.
     */
    private boolean mFullScreenMode;
    /**
     * Location header of the redirect response, read later by doPreloadVideo.
     */
    private String mRedirectTo;
    /**
     * Position in milliseconds, including the seek offset, saved when the surface is destroyed.
     */
    private int mCurrentPos;
    
    /**
     * Playback states; ST_COMPLETED, ST_ERROR, ST_SEEKING and ST_STOPPED end the polling loop
     * started in onPrepared.
     */
    private static final int ST_IDLE = 1;
    private static final int ST_INITIALIZED = 2;
    private static final int ST_PREPARED = 3;
    private static final int ST_STARTED = 4;
    private static final int ST_PAUSED = 5;
    private static final int ST_STOPPED = 6;
    private static final int ST_ERROR = 7;
    private static final int ST_SEEKING = 8;
    private static final int ST_COMPLETED = 9;

    private static final String HLS_DIR = "/data/data/com.fenvoro.puffin/HLS/";
    
    private static final String LOGTAG = "lemon_java_NativePlayerView";
            
    /**
     * Only stores the arguments; no views or player exist until createVideoContainer and the
     * surface callbacks run. context must be an Activity, and a LemonActivity when owner is
     * non-null.
     */
    public NativePlayerView(Context context, String url, int x, int y, int width, int height, int duration, 
    						int HLS, boolean isFullScreen, BrowserFrameView owner, boolean isHTML5, String originalUrl) {
        super(context);
        // Receives the work posted from the polling and redirect threads, as well as delayed
        // preload and progress updates.
        mHandler = new TaskRunner();
        mVideoWaitingIndicator = null;
        mVideoShowingMsg = null;
        mVideoCtrlContainer = null;
        mVideoPlayBtn = null;
        mVideoFullScreenBtn = null;
        mVideoInfoContainor = null;
        mVideoProgressContainer = null;
        mTxtVideoCurrentPos = null;
        mTxtVideoDuration = null;
        mVideoSeekBar = null;
        mMediaPlayer = null;
        mVideoSizeChanged = false;
        mVideoPrepared = false;
        mHTML5Video = false;
        mCurrentPosThread = null;
        mFullScreenMode = false;
        
        if (owner != null)
        	mLemon = (LemonActivity)context;
        
        mActivity= (Activity)context;
        mVideoUrl = url;
        mVideoX = x;
        mVideoY = y;
        mVideoWidth = width;
        mVideoHeight = height;
        // Duration arrives in seconds and is kept in milliseconds, so 90 becomes 90000; 0 or less
        // means the player's value is used later.
        mVideoDuration = duration * 1000;
        mHLS = HLS;
        mFullScreenOnly = isFullScreen;
        mOwner = owner;
        mHTML5Video = isHTML5;
        mVideoOriginalUrl = originalUrl;
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent maps straight onto the seek bar, whose maximum is 100.
        mVideoDownloadPercentage = percent;
        updateProgressBar();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mMediaPlayer) {
            int pos = mMediaPlayer.getCurrentPosition();
            // Completing at position 0 means nothing was played, which is reported as the server
            // being unreachable rather than as a normal end.
            if (pos == 0) {
                mVideoStatus = ST_ERROR;
                mVideoErrorCode = R.string.video_HLS_server_unreachable;
            }
            else
                mVideoStatus = ST_COMPLETED;
            updateUI(false);
            // The new status ends the polling loop; joining for up to 3 seconds lets it finish
            // before the reference is dropped.
            if (mCurrentPosThread != null) {
                try {
                    mCurrentPosThread.join(3000);
                } catch (Exception e) {}
                mCurrentPosThread = null;
            }    
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mVideoStatus = ST_ERROR;
        // Failing before preparation and before any video size means the media never arrived, so
        // it is shown as a network error; otherwise as a content error.
        if (!mVideoPrepared && !mVideoSizeChanged) {
            mVideoErrorCode = R.string.video_player_network_error;
        }
        else {
            mVideoErrorCode = R.string.video_player_content_error;
        }
        updateUI(false);
        if (mCurrentPosThread != null) {
            try {
                mCurrentPosThread.join(3000);
            } catch (Exception e) {}
            mCurrentPosThread = null;
        }    
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int video_width,
            int video_height) {
        // Zero sizes are ignored, so they neither start playback nor set mVideoSizeChanged.
        if (video_width != 0 && video_height != 0) {
            // An HTML5 video starts only once it is prepared and a non-zero size has already been
            // reported. onPrepared covers the case where the size arrives first; here the first
            // size report after preparation starts it.
            if (!mVideoSizeChanged && mVideoPrepared && mHTML5Video) {
                mVideoPlayBtn.setImageResource(R.drawable.video_pause);
                mMediaPlayer.start();
                mVideoStatus = ST_STARTED;
            }    
            mVideoSizeChanged = true;
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mVideoPrepared = true;
        // These views come from createVideoContainer, which has to run before the surface callback
        // creates the player.
        mVideoWaitingIndicator.setVisibility(View.GONE);
        mVideoShowingMsg.setVisibility(View.GONE);
        mVideoStatus = ST_PREPARED;
        // Non-HTML5 video starts as soon as it is prepared and re-enables the play button, which
        // onStopTrackingTouch disables before a stream-based seek.
        if (mVideoPrepared && !mHTML5Video) {
            mVideoPlayBtn.setImageResource(R.drawable.video_pause);
            mVideoPlayBtn.setEnabled(true);
            mMediaPlayer.start();
            // The poller is started only on this path; HTML5 playback gets none here.
            mCurrentPosThread = new Thread(new Runnable(){
                @Override
                public void run() {
                    // Polls the playback position once a second and refreshes the progress bar on the UI thread
                    while (mMediaPlayer != null && mVideoStatus != ST_COMPLETED &&
                            mVideoStatus != ST_ERROR && mVideoStatus != ST_SEEKING && mVideoStatus != ST_STOPPED) {
                        try {
                            int curPos = mMediaPlayer.getCurrentPosition();
                            // Adding mVideoSeekTo counts a stream restarted after a seek as
                            // playing even while its own position is still 0.
                            if (curPos + mVideoSeekTo > 0) {
                                if (mVideoStatus == ST_PREPARED)
                                    mVideoStatus = ST_STARTED;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgressBar();
                                    }
                                }, 50);
                            }
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // Any exception, such as an interrupt during sleep or a failure
                            // reading the position, ends polling.
                            break;
                        }
                    }
                }
            });
            mCurrentPosThread.start();
        }
        else if (mVideoSizeChanged && mVideoPrepared && mHTML5Video) {
            mVideoPlayBtn.setImageResource(R.drawable.video_pause);
            mMediaPlayer.start();
            mVideoStatus = ST_STARTED;
        }

    }
        
    /**
     * Builds a black container holding the centred surface, a spinner with a message below it, and
     * a bottom control bar with play button, time labels, seek bar and full-screen button.
     * Registering the holder callback here is what later triggers surfaceCreated and so the
     * player, and the player callbacks use these views.
     */
    public void createVideoContainer() {
        mVideoContainer = new FrameLayout(mActivity);
        mVideoContainer.setBackgroundColor(0xFF000000);
        FrameLayout.LayoutParams params = null;
        
        int display_width, display_height;
        
        // Embedded video uses the requested size; full-screen-only video takes the whole default
        // display.
        if(!mFullScreenOnly)
        {
        	display_width = mVideoWidth;
            display_height = mVideoHeight;

        }
        else
        {
        	Display display = mActivity.getWindowManager().getDefaultDisplay();
        	display_width = display.getWidth();
        	display_height = display.getHeight();
        }
        
        
        params = new FrameLayout.LayoutParams(display_width, display_height);
        
        // Margins at the current scroll offset place the container where this view is scrolled to.
        params.leftMargin = getScrollX();
        params.topMargin = getScrollY();
        params.gravity = Gravity.TOP;
        addView(mVideoContainer, params);
               
		// Fit the video into the container while keeping its aspect ratio
		float video_ratio = (float)mVideoWidth / (float)mVideoHeight;
		float surface_ratio = (float)display_width / (float)display_height;

		// Example: a 640x360 video (ratio about 1.78) in an 800x600 area (1.33) is wider, so it
		// gets width 800 and height 450; in a 1280x600 area (2.13) it gets height 600 and width
		// 1066 after truncation.
		if(video_ratio >= surface_ratio)
		{
			mVideoSurfaceWidth = display_width;
			mVideoSurfaceHeight = (int)(mVideoSurfaceWidth / video_ratio);
		}
		else
		{
			mVideoSurfaceHeight = display_height;
			mVideoSurfaceWidth = (int)(mVideoSurfaceHeight * video_ratio);
		}
                
        mSurfaceView = new SurfaceView(mActivity);
        mSurfaceView.setBackgroundColor(0xFF0000);
        
        params = new FrameLayout.LayoutParams(mVideoSurfaceWidth, mVideoSurfaceHeight, Gravity.CENTER);
        mVideoContainer.addView(mSurfaceView, params);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The surface buffer follows the layout size, which pinchMove relies on when it rescales.
        mSurfaceHolder.setSizeFromLayout();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch-down toggles the control bar; returning true keeps the rest of the
                // gesture on this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    updateUI(true);
                }
                return true;
            }
        });
        mVideoWaitingIndicator = new ProgressBar(mActivity);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mVideoContainer.addView(mVideoWaitingIndicator, params);
        mVideoShowingMsg = new TextView(mActivity);
        mVideoShowingMsg.setText(R.string.video_player_downloading);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The top margin of 50 places the message below the centred spinner.
        params.setMargins(0, 50, 0, 0);
        mVideoContainer.addView(mVideoShowingMsg, params);
        mVideoCtrlContainer = new LinearLayout(mActivity);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mVideoContainer.addView(mVideoCtrlContainer, params);
        mVideoCtrlContainer.setBackgroundColor(0x80000000);
        mVideoCtrlContainer.setOrientation(LinearLayout.HORIZONTAL);
        mVideoCtrlContainer.setGravity(Gravity.CENTER);
        // Hidden until a touch or completion toggles it through updateUI.
        mVideoCtrlContainer.setVisibility(View.GONE);
        mVideoPlayBtn = new ImageButton(mActivity);
        mVideoPlayBtn.setImageResource(R.drawable.video_pause);
        mVideoPlayBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                    // Decides by the player's own playing state, keeping mVideoStatus and the icon
                    // in step with it.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mVideoStatus = ST_PAUSED;
                        mVideoPlayBtn.setImageResource(R.drawable.video_play);
                    }
                    else {
                        mMediaPlayer.start();
                        mVideoStatus = ST_STARTED;
                        mVideoPlayBtn.setImageResource(R.drawable.video_pause);
                    }
            }
        });
        mVideoPlayBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mVideoCtrlContainer.addView(mVideoPlayBtn);
        mVideoProgressContainer = new LinearLayout(mActivity);
        mVideoProgressContainer.setOrientation(LinearLayout.VERTICAL);
        mVideoInfoContainor = new FrameLayout(mActivity);    
        mTxtVideoDuration = new TextView(mActivity);
        mTxtVideoDuration.setTextColor(0xFFFFFFFF);    // White
        mTxtVideoDuration.setText("00:00");
        // Duration on the right and current position on the left share one row above the seek bar.
        mVideoInfoContainor.addView(mTxtVideoDuration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        mTxtVideoCurrentPos = new TextView(mActivity);
        mTxtVideoCurrentPos.setTextColor(0xFFFFFFFF);    // White
        mTxtVideoCurrentPos.setText("00:00");
        mVideoInfoContainor.addView(mTxtVideoCurrentPos, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
        mVideoProgressContainer.addView(mVideoInfoContainor);
        mVideoSeekBar = new SeekBar(mActivity);
        // The seek bar works in percent: progress, secondary progress and user drags are all 0 to
        // 100.
        mVideoSeekBar.setMax(100);
        mVideoSeekBar.setOnSeekBarChangeListener(this);
        mVideoSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mVideoProgressContainer.addView(mVideoSeekBar);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the progress column the bar's width left over by the two buttons.
        lp.weight=1;
        mVideoProgressContainer.setLayoutParams(lp);
        mVideoCtrlContainer.addView(mVideoProgressContainer);
        mVideoFullScreenBtn = new ImageButton(mActivity);
        mVideoFullScreenBtn.setImageResource(R.drawable.resize);
        if (mFullScreenOnly)
        	mVideoFullScreenBtn.setVisibility(View.GONE);
        mVideoFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The first tap hands the video to the activity with the duration back in seconds,
                // so 90000 ms becomes 90; a second tap only clears the flag.
                if (!mFullScreenMode) {
                	mFullScreenMode = true;
                	mLemon.onFullScreenHTML5Video(mVideoUrl, mVideoWidth, mVideoHeight, mVideoDuration / 1000);
                }
                else {
                	mFullScreenMode = false;
                }
            }
        });
        mVideoFullScreenBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mVideoCtrlContainer.addView(mVideoFullScreenBtn);
                          
    }
    
    /**
     * Nothing to do, since the surface size already follows the layout.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Saved before release, with the seek offset added, so getCurrentPos still has it
        // afterwards; 15000 ms into a stream that began at 30000 saves 45000.
        if (mMediaPlayer != null)
            mCurrentPos = mMediaPlayer.getCurrentPosition() + mVideoSeekTo;
        // Release comes before doCleanUp, which resets the status that release set to ST_STOPPED.
        releaseMediaPlayer();
        doCleanUp();
        if(mLemon != null)
        	mLemon.releaseWakeLock();
    }

    // Resolves the stream's redirect and loads the redirected playlist
    private void prepareAspara(String urlToAspara) {
        // Runs on the background thread started by preloadVideo, so the network call stays off the
        // caller's thread.
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlToAspara);
            httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            // Redirects are not followed, so the Location header can be read; only a 302 response
            // counts, and any other code or any exception posts a network error.
            httpURLConnection.setInstanceFollowRedirects(false);
            int response = httpURLConnection.getResponseCode();
            if (response == HttpURLConnection.HTTP_MOVED_TEMP) {
                mRedirectTo = httpURLConnection.getHeaderField("Location");
                int endPos = mRedirectTo.indexOf("/index.m3u8");
                int startPos = mRedirectTo.indexOf("/stream-");
                // The target must contain both "/stream-" and "/index.m3u8"; if either is missing
                // nothing is posted and the status stays as preloadVideo left it.
                if (endPos != -1 && startPos != -1) {
                    // doPreloadVideo is posted through mHandler rather than run on this thread.
                    mHandler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            doPreloadVideo();
                        }
                    }, 10);
                }
            }
            else
                postNetworkError();
        } catch (Exception e) {
            postNetworkError();
        } finally {
            // The connection is closed on every path, including after an exception.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }

    private void postNetworkError() {
        // Posting moves the status change and view update off the background thread that found the
        // failure.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoStatus = ST_ERROR;
                mVideoErrorCode = R.string.video_player_network_error;
                updateUI(false);
            }
        });
    }
    
    /**
     * This performs the same listener setup as the direct path, using the redirect target. The
     * status becomes ST_INITIALIZED, or ST_ERROR if setup threw.
     */
    private void doPreloadVideo(){
        try{
            // mMediaPlayer is the player preloadVideo created before starting the redirect
            // request.
            mMediaPlayer.setDataSource(mRedirectTo);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnErrorListener(this);
            // prepareAsync returns at once; onPrepared or onError reports the outcome later.
            mMediaPlayer.prepareAsync();
        }
        catch(Exception e){
            mVideoStatus = ST_ERROR;
            mVideoErrorCode = R.string.video_player_network_error;
            updateUI(false);
            return;
        }
        mVideoStatus = ST_INITIALIZED;
        updateUI(false);
        
    }

    /**
     * mHLS selects the path: 1 resolves a redirect in the background, 0 loads the URL directly,
     * and other values leave the new player with no data source. The status ends as
     * ST_INITIALIZED unless the direct path fails.
     */
    private void preloadVideo(){
        // A new player replaces the field on every call, including after a stream-based seek has
        // released the old one.
        mMediaPlayer = new MediaPlayer();
        try{
            if (mHLS == 1) {
                // Aspara HLS, need to change URL
                    Thread t = new Thread(new Runnable()
                    {
                        @Override
                        public void run() {
                            // The redirect request runs at background priority on its own thread.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            prepareAspara(mVideoUrl);
                        }
                    });
                    // The status below becomes ST_INITIALIZED without waiting for the request,
                    // whose result arrives later through mHandler.
                    t.start();
                
            } else if(mHLS == 0) {
                try {
                    // Same display and listener setup as doPreloadVideo, but with mVideoUrl as the
                    // source.
                    mMediaPlayer.setDataSource(mVideoUrl);
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.setOnVideoSizeChangedListener(this);
                    mMediaPlayer.setOnBufferingUpdateListener(this);
                    mMediaPlayer.setOnCompletionListener(this);
                    mMediaPlayer.setOnSeekCompleteListener(this);
                    mMediaPlayer.setOnErrorListener(this);
                    mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    mVideoStatus = ST_ERROR;
                    mVideoErrorCode = R.string.video_player_network_error;
                    updateUI(false);
                    return;
                }
            }
        }
        catch(Exception e){
            mVideoStatus = ST_ERROR;
            updateUI(false);
        }
        mVideoStatus = ST_INITIALIZED;
        updateUI(false);
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.getSurface();
    	
        // A player is created only when none exists; surfaceDestroyed releases it, so a recreated
        // surface builds a fresh one.
        if (mMediaPlayer == null) {
            preloadVideo();
        }
    }
    
    /**
     * Scales this view, its container and the fitted surface by factor from the original size and
     * position, not the current ones; factor 1.5 turns a 400x300 video at (100, 50) into 600x450
     * at (150, 75).
     */
    public void pinchMove(float factor) {
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams((int)(mVideoWidth * factor),
                (int)(mVideoHeight * factor));
        params.leftMargin = (int)(mVideoX * factor);
        params.topMargin = (int)(mVideoY * factor);
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
        if (mVideoContainer != null)
            mVideoContainer.setLayoutParams(new FrameLayout.LayoutParams((int)(mVideoWidth * factor),
                    (int)(mVideoHeight * factor)));
        if (mSurfaceView != null)
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams((int)(mVideoSurfaceWidth * factor),
                    (int)(mVideoSurfaceHeight * factor), Gravity.CENTER));
        // The holder re-reads its buffer size from the new layout.
        if (mSurfaceHolder != null)
            mSurfaceHolder.setSizeFromLayout();
    }

    /**
     * Same teardown as surfaceDestroyed, but without saving the position or releasing the wake
     * lock.
     */
    protected void onDestroy() {
        releaseMediaPlayer();
        doCleanUp();
    }

    public void releaseMediaPlayer() {
        // Setting ST_STOPPED first ends the polling loop, and the join waits up to 3 seconds so
        // the poller is not reading a player that is being released.
        mVideoStatus = ST_STOPPED;
        if (mCurrentPosThread != null) {
            try {
                mCurrentPosThread.join(3000);
            } catch (Exception e) {}
            mCurrentPosThread = null;
        }
        if (mMediaPlayer != null) {
            try {
                // stop throws IllegalStateException in states where stopping is not allowed, such
                // as before preparation; release still runs after it.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {}
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Views are hidden and their references dropped; updateUI's error and seeking branches
        // check for null because of this.
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.GONE);
            mSurfaceView = null;
        }
        if (mVideoShowingMsg != null) {
            mVideoShowingMsg.setVisibility(View.GONE);
            mVideoShowingMsg = null;
        }
        if (mVideoWaitingIndicator != null) {
            mVideoWaitingIndicator.setVisibility(View.GONE);
            mVideoWaitingIndicator = null;
        }
        if (mTxtVideoDuration != null) {
            mTxtVideoDuration.setVisibility(View.GONE);
            mTxtVideoDuration = null;
        }
        if (mTxtVideoCurrentPos != null) {
            mTxtVideoCurrentPos.setVisibility(View.GONE);
            mTxtVideoCurrentPos = null;
        }
        if (mVideoSeekBar != null) {
            mVideoSeekBar.setVisibility(View.GONE);
            mVideoSeekBar = null;
        }
        if (mVideoContainer != null) {
            mVideoContainer.setVisibility(View.GONE);
            mVideoContainer = null;
        }
    }
    
    /**
     * Resets playback flags and URLs to their starting values and sets ST_IDLE; it leaves the
     * player and views alone, so releaseMediaPlayer goes first.
     */
    public void doCleanUp() {
        mVideoSurfaceWidth = 0;
        mVideoSurfaceHeight = 0;
        mVideoPrepared = false;
        mVideoSizeChanged = false;
        mVideoFullScreen = true;
        mVideoStatus = ST_IDLE;
        mVideoUrl = "";
        mHTML5Video = false;
        mVideoOriginalUrl = "";
    
    }
    
    /**
     * For prepared, started and paused, the control bar is toggled only when
     * changeVideoContainerStatus is true, as on a touch; a completed video toggles it on every
     * call. ST_IDLE, ST_INITIALIZED and ST_STOPPED change nothing.
     */
    private void updateUI(boolean changeVideoContainerStatus) {
        if (mVideoStatus == ST_PREPARED) {
            mVideoWaitingIndicator.setVisibility(View.GONE);
            mVideoShowingMsg.setVisibility(View.GONE);
            if (changeVideoContainerStatus) {
                if (mVideoCtrlContainer.getVisibility() == View.GONE)
                    mVideoCtrlContainer.setVisibility(View.VISIBLE);
                else if (mVideoCtrlContainer.getVisibility() == View.VISIBLE)
                    mVideoCtrlContainer.setVisibility(View.GONE);
            }
        }
        else if (mVideoStatus == ST_STARTED) {
            mVideoPlayBtn.setImageResource(R.drawable.video_pause);
            if (changeVideoContainerStatus) {
                if (mVideoCtrlContainer.getVisibility() == View.GONE)
                    mVideoCtrlContainer.setVisibility(View.VISIBLE);
                else if (mVideoCtrlContainer.getVisibility() == View.VISIBLE)
                    mVideoCtrlContainer.setVisibility(View.GONE);
            }
        }
        else if (mVideoStatus == ST_PAUSED) {
            mVideoPlayBtn.setImageResource(R.drawable.video_play);
            if (changeVideoContainerStatus) {
                if (mVideoCtrlContainer.getVisibility() == View.GONE)
                    mVideoCtrlContainer.setVisibility(View.VISIBLE);
                else if (mVideoCtrlContainer.getVisibility() == View.VISIBLE)
                    mVideoCtrlContainer.setVisibility(View.GONE);
            }
        }
        else if (mVideoStatus == ST_ERROR) {
            if (mVideoWaitingIndicator != null)
                mVideoWaitingIndicator.setVisibility(View.GONE);
            if (mVideoShowingMsg != null) {
                // mVideoErrorCode is a string resource id, so the message text comes from
                // resources.
                mVideoShowingMsg.setText(mVideoErrorCode);
                mVideoShowingMsg.setVisibility(View.VISIBLE);
            }
        }
        else if (mVideoStatus == ST_COMPLETED) {
            if (mVideoCtrlContainer.getVisibility() == View.GONE)
                mVideoCtrlContainer.setVisibility(View.VISIBLE);
            else if (mVideoCtrlContainer.getVisibility() == View.VISIBLE)
                mVideoCtrlContainer.setVisibility(View.GONE);
        }
        else if (mVideoStatus == ST_SEEKING) {
            if (mVideoWaitingIndicator != null)
                mVideoWaitingIndicator.setVisibility(View.VISIBLE);
            if (mVideoShowingMsg != null) {
                mVideoShowingMsg.setText(R.string.video_player_seeking);
                mVideoShowingMsg.setVisibility(View.VISIBLE);
            }
        }
    }
        
    /**
     * Called from the posted poller tick and from onBufferingUpdate. A prepared player already
     * past position 0 is promoted to ST_STARTED; labels and bar refresh only when started,
     * prepared, or completed with mHLS other than 1.
     */
    private void updateProgressBar() {
        if (mVideoStatus == ST_PREPARED) {
            int curPos = mMediaPlayer.getCurrentPosition();
            if (curPos > 0)
                mVideoStatus = ST_STARTED;
        }
        if (mVideoStatus == ST_STARTED || mVideoStatus == ST_PREPARED || 
                (mVideoStatus == ST_COMPLETED && mHLS != 1)) {
            mTxtVideoCurrentPos.setVisibility(View.VISIBLE);
            mTxtVideoDuration.setVisibility(View.VISIBLE);
            mTxtVideoDuration.setVisibility(View.VISIBLE);
            // With no duration given, the player's own value is used and kept.
            if (mVideoDuration <= 0)
                mVideoDuration = mMediaPlayer.getDuration();
            if (mVideoDuration > 0) {
                int hr, min, sec;
                mVideoSeekBar.setSecondaryProgress(mVideoDownloadPercentage);

                // Progress is the percentage of the whole duration, counting the seek offset:
                // 30000 ms played of 120000 gives 25.
                mVideoSeekBar.setProgress((mMediaPlayer.getCurrentPosition() + mVideoSeekTo)*100/mVideoDuration);
                
                int duration = mVideoDuration/1000;
                int cur_pos = (mMediaPlayer.getCurrentPosition() + mVideoSeekTo)/1000;
                hr = duration / 3600;
                min = (duration - hr * 3600) / 60;
                // Splits seconds into hours, minutes and seconds; 3725 s gives 1, 2 and 5, shown
                // as 1:02:05.
                sec = duration - hr * 3600 - min * 60;
                // Times are shown as minutes and seconds, with hours in front when there are any;
                // for example 125 s gives "02:05".
                String sDuration = hr > 0 ? String.format("%d:%02d:%02d", hr, min, sec) : String.format("%02d:%02d", min, sec);
                hr = cur_pos / 3600;
                min = (cur_pos - hr * 3600) / 60;
                sec = cur_pos - hr * 3600 - min * 60;
                String sCurPos = hr > 0 ? String.format("%d:%02d:%02d", hr, min, sec) : String.format("%02d:%02d", min, sec);
                mTxtVideoDuration.setText(sDuration);
                mTxtVideoCurrentPos.setText(sCurPos);
            }
        }   
    }
    
    /**
     * Returns the position saved by surfaceDestroyed, or 0 before that.
     */
    public int getCurrentPos() {
        return mCurrentPos;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags count; setProgress calls from updateProgressBar come with fromUser
        // false. A drag only previews the time, and the seek itself happens in
        // onStopTrackingTouch.
        if (fromUser) {
            mVideoSeekingPercentage = progress;
            int duration = mVideoDuration;
            if (duration > 0) {
                // Example: 25 percent of 120000 ms gives 30 s, shown as 00:30.
                int cur_pos = (int)(mVideoSeekingPercentage/100.0f*(duration/1000.0f));
                int hr = cur_pos / 3600;
                int min = (cur_pos - hr * 3600) / 60;
                int sec = cur_pos - hr * 3600 - min * 60;
                String sCurPos = hr > 0 ? String.format("%d:%02d:%02d", hr, min, sec) : String.format("%02d:%02d", min, sec);
                mTxtVideoCurrentPos.setText(sCurPos);
            }
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Percent back to milliseconds: 25 percent of 120000 gives 30000.
        int seekTo = (int)(mVideoDuration*(mVideoSeekingPercentage/100.0f));
        // The play button stays disabled until onSeekComplete, or for a restarted stream the
        // non-HTML5 branch of onPrepared, enables it again.
        mMediaPlayer.pause();
        mVideoPlayBtn.setEnabled(false);
        // Direct URLs, or streams without an original URL, seek inside the current player.
        if (mHLS == 0 || mVideoOriginalUrl == null)
            mMediaPlayer.seekTo(seekTo);
        else {
            // Streams are seeked by requesting a new stream that begins at the target position
            mVideoStatus = ST_SEEKING;
            // ST_SEEKING shows the seeking message and ends the polling loop before the join
            // below.
            updateUI(false);
            nativeStopLiveStreamConverter();
            // The original URL with the target in milliseconds as its begin parameter is turned
            // into the new mVideoUrl that preloadVideo loads.
            mVideoUrl = nativeBuildRequestToLiveStreamWithUrl(mVideoOriginalUrl + "&begin=" + seekTo);
            if (mCurrentPosThread != null) {
                try {
                    mCurrentPosThread.join(3000);
                } catch (Exception e) {}
                mCurrentPosThread = null;
            }    
            // The old player is released and preloadVideo creates a new one on the same surface;
            // mVideoSeekTo keeps shown positions relative to the whole video.
            mMediaPlayer.release();
            mVideoPrepared = false;
            mVideoSeekTo = seekTo;
            preloadVideo();
        }
    }

    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Resumes the playback that onStopTrackingTouch paused and re-enables the play button.
        mMediaPlayer.start();
        mVideoPlayBtn.setEnabled(true);
    }
    
    /**
     * Native methods called by onStopTrackingTouch before a stream-based seek:
     * nativeStopLiveStreamConverter first, then this one returns the URL loaded next.
     */
    private native String nativeBuildRequestToLiveStreamWithUrl(String url);
    private native void nativeStopLiveStreamConverter();
    
}
