/*
 * Starts NativePlayerActivity with the extras a plugin video hands it and checks what reaches
 * Robolectric's shadow MediaPlayer. The play helper builds the activity, brings up its surface by
 * hand and returns the private player view. The tests then read that view's media player, spinner
 * and status text by field name. ShadowMediaPlayer only plays sources registered in advance
 * through addMediaInfo or addException, so each test registers its URL before calling play. The
 * tests cover plain playback and leaving the screen, a live stream whose URL redirects to a
 * playlist, and two failures that end in the network error text.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvoro.lemon_java.NativePlayerActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The full-screen player started for a plugin's video, up to the platform's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {
    /**
     * JUnit makes a new instance for every test, so each test gets a freshly started browser to
     * build its player intent from.
     */
    private final LemonActivity browser = BrowserHost.start();
    /**
     * Set by play and read afterwards, so play must run before screen is used.
     */
    private ActivityController<NativePlayerActivity> screen;

    /** Starts the player with the extras a plugin's video hands it, and lets its surface come up. */
    private Object play(String url, int hls) {
        // The tests pass HLS 0 for a plain file URL and 1 for a live URL that the player is
        // expected to resolve through a redirect before playing.
        Intent intent = new Intent(browser, NativePlayerActivity.class).putExtra("url", url)
                .putExtra("originalUrl", "http://site.example/").putExtra("width", 640).putExtra("height", 360)
                .putExtra("duration", 60).putExtra("HLS", hls);
        screen = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        Object view = ReflectionHelpers.getField(screen.get(), "playerView");
        SurfaceView surface = ReflectionHelpers.getField(view, "surfaceView");
        // The fake surface holder does not create a surface by itself, so each callback registered
        // on it is told directly that the surface exists; playback is expected to begin from here.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Lets main-thread work posted during setup and surface creation run before the caller
        // inspects the player.
        BrowserHost.idle();
        return view;
    }

    private static MediaPlayer player(Object view) {
        return ReflectionHelpers.getField(view, "mediaPlayer");
    }

    @Test
    public void videoPlaysFullScreenInLandscapeAndTheScreenClosesWhenLeft() throws Exception {
        // MediaInfo takes a duration and a preparation delay in milliseconds: a 60000 ms video
        // that prepares at once, so it can be STARTED by the time play returns.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/v.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Object view = play("http://video.example/v.mp4", 0);
        NativePlayerActivity activity = screen.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The latest wake lock created by the power manager is expected to be held while the video
        // plays and released once the screen is left.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(DataSource.toDataSource("http://video.example/v.mp4"), shadowOf(player(view)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(view)).getState());
        View spinner = ReflectionHelpers.getField(view, "loadingProgress");
        Engine.idleUntil(() -> !spinner.isShown()); // the progress thread's update once the video plays
        assertFalse(spinner.isShown());

        // Pausing the screen is how it is left; the player is expected to finish its activity, not
        // only stop.
        screen.pause();
        assertTrue(activity.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(Engine.clientCalls().contains("u[]")); // the browser's session is refreshed
    }

    @Test
    public void liveStreamPlaysThePlaylistItsConverterRedirectsTo() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, which the next line
        // reads back to build the base URL.
        HttpServer converter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://localhost:" + converter.getAddress().getPort();
        // Every path answers 302 with no body (length -1) and a Location of the playlist, so the
        // player has to follow the redirect to find what to play.
        converter.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/stream-1/index.m3u8");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        converter.start();
        // Only the redirect target is registered with the shadow player, so a STARTED state shows
        // the redirect was followed and not the live URL opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/stream-1/index.m3u8"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Object view = play(base + "/live", 1);
        Engine.idleUntil(() -> shadowOf(player(view)).getDataSource() != null); // the redirect is asked for on the player's own thread
        // The server is stopped only once the data source is set, since the redirect request runs
        // off the main thread.
        converter.stop(0);

        assertEquals(DataSource.toDataSource(base + "/stream-1/index.m3u8"), shadowOf(player(view)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(view)).getState());
    }

    @Test
    public void videoThatFailsBeforeItStartsShowsTheNetworkError() {
        // A 5000 ms preparation delay keeps the player preparing, so the error fired next arrives
        // before playback has started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/v.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        Object view = play("http://video.example/v.mp4", 0);
        shadowOf(player(view)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        TextView status = ReflectionHelpers.getField(view, "statusText");
        assertEquals(browser.getString(R.string.video_player_network_error), status.getText().toString());
        assertTrue(status.isShown());
    }

    @Test
    public void videoThatCannotBeOpenedShowsTheNetworkError() {
        // addException makes setting this data source throw, the case where the video cannot be
        // opened at all.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://video.example/gone.mp4"), new IOException("unreachable"));
        Object view = play("http://video.example/gone.mp4", 0);

        TextView status = ReflectionHelpers.getField(view, "statusText");
        assertEquals(browser.getString(R.string.video_player_network_error), status.getText().toString());
        assertTrue(status.isShown());
    }
}
