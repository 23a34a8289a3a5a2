/*
 * Shows a NativePlayerView in a full-screen landscape activity, built from intent extras that
 * describe the video. A screen-bright wake lock is held from onResume to onPause. onPause also
 * refreshes the BrowserClient session and finishes the activity, so leaving it closes it. Without
 * a BrowserClient, onCreate returns early and no player view is created.
 */
package com.fenvoro.lemon_java;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

public class NativePlayerActivity extends PuffinSubActivity
{
    private NativePlayerView playerView;
    private String url;
    private String originalUrl;
    private int x;
    private int y;
    private int width;
    private int height;
    private int duration;
    private int hls;
    private Bundle extras;

    private PowerManager.WakeLock wakeLock;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only proceed with the native video player while the browser client exists
        BrowserClient browserClient = BrowserClient.getInstance();
        if( browserClient==null ){
            return;
        }
        
        getWindow().setBackgroundDrawable(null); // clear the window background
        
        // obtain the incoming Intent
        extras=getIntent().getExtras();

        // extract supplied information for the video to play
        try
        {
            // A missing key yields null or 0. If there are no extras at all, the exception is
            // swallowed and every field keeps its default.
            originalUrl = extras.getString("originalUrl");
        	url=extras.getString("url");
        	x=extras.getInt("x");
        	y=extras.getInt("y");
        	width=extras.getInt("width");
        	height=extras.getInt("height");
            duration=extras.getInt("duration");
            hls = extras.getInt("HLS");
            
        }
        catch(Exception e)
        {

        }

        // Landscape only; the sensor-based variant needs API level 9
        if( LemonUtilities.apiLevelBeyond9() ){
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
        }else{
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView; Android throws if it comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        playerView = new NativePlayerView( this, url, x, y, width, height,duration,hls,true, null, originalUrl );
        playerView.setupViews();
        setContentView(playerView);
    }
   
    
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager powerManager =(PowerManager) getSystemService(POWER_SERVICE);
        // A new lock is created on each resume and released on pause, so one is held only while
        // the activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lemon");
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();

        BrowserClient browserClient = BrowserClient.getInstance();
        if( browserClient!=null ){
            browserClient.refreshSession();
        }
        
        wakeLock.release();
        wakeLock = null;
        
		// Finishing on pause means the activity is never resumed from the back stack.
		finish();
        
      
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        resetSize();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    // clears the stored video size
    private void resetSize()
    {
        width = 0;
        height = 0;
    }
    
}
