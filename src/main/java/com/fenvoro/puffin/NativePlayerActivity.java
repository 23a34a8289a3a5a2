/*
 * Plays a video full screen in landscape through a single NativePlayerView built from the
 * launching intent's extras. A screen-bright wake lock is held from creation until destruction.
 * Whenever the screen is paused, it tells BrowserClient to go to the background and stop its live
 * stream converter, then finishes itself.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

public class NativePlayerActivity extends Activity
{
    private static final String TAG = "lemon_java_NativePlayerActivity";

    private NativePlayerView mViewer;       // This is the only view inside of this Activity.
    private Bundle mExtras;
    private int mVideoDuration, mVideoX, mVideoY, mVideoWidth, mVideoHeight, mHLS;
    private String mVideoUrl, mVideoOriginalUrl;
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate(Bundle icicle)
    {
    	boolean isHTML5Video = false;
        mExtras = getIntent().getExtras();

        // A null extras bundle throws on the first read and is caught, leaving every field 0 or
        // null and isHTML5Video false. Absent keys simply read as 0, null or false.
        try {
            mVideoOriginalUrl = mExtras.getString("originalUrl");
            mVideoUrl = mExtras.getString("url");
            mVideoX = mExtras.getInt("x");
            mVideoY = mExtras.getInt("y");
            mVideoWidth = mExtras.getInt("width");
            mVideoHeight = mExtras.getInt("height");
            mVideoDuration = mExtras.getInt("duration");
            mHLS = mExtras.getInt("HLS");
            isHTML5Video = mExtras.getBoolean("isHTML5Video", false);
        } catch(Exception e) {
            // Values that could not be read keep their defaults.
        }
        // Newer API levels get sensor landscape, which follows the device into either landscape
        // direction; older ones get one fixed landscape orientation.
        if (LemonUtilities.apiLevelBeyond9()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window flags and features are requested before any content is set, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(icicle);
        mViewer = new NativePlayerView(this, mVideoUrl, mVideoX, mVideoY, mVideoWidth, mVideoHeight, mVideoDuration, mHLS, true, /*activity*/null, isHTML5Video, mVideoOriginalUrl);
        mViewer.createVideoContainer();
        setContentView(mViewer);
     // Handle wake lock.
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on at full brightness during playback. The lock is acquired once here
        // and released once in onDestroy.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lemon");
        mWakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doCleanUp();
        // Release wake lock.
        mWakeLock.release();
        mWakeLock = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BrowserClient browserClient = BrowserClient.get();
        if (browserClient != null) {
            // Cancel any pending enter background_event
            browserClient.cancelEnterBackground();
            if (browserClient.isBackground()) {
                browserClient.enterForeground();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        BrowserClient browserClient = BrowserClient.get();
        if (browserClient != null) {
            browserClient.postEnterBackground();
            browserClient.nativeStopLiveStreamConverter();
        }
        // Finishing on pause ends this screen, so onDestroy releases the wake lock after the user
        // leaves.
        finish();
    };

    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
    }
}
