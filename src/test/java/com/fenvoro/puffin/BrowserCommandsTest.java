/*
 * Starts the main screen through BrowserHost, calls its menu commands directly, and reads the
 * started intents, tab state, window flags and Robolectric's process, power and looper shadows.
 * chosen unwraps the intent inside a chooser, pressBack sends a full key press, keepsScreenOn
 * tests one window flag, and screenLock calls a static engine callback by reflection and then
 * idles the looper. The back-key test moves the looper clock on 3 s to step past a two-second
 * window.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemonade.ScreenLockManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The menu's page commands and the screen's own life. */
@RunWith(RobolectricTestRunner.class)
public class BrowserCommandsTest {
    private static Intent chosen(LemonActivity activity) {
        // Takes the next started intent, a chooser, and returns the intent wrapped in it; each
        // call consumes one started intent.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void pressBack(LemonActivity activity) {
        // A full press, down then up, as a hardware key sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static boolean keepsScreenOn(LemonActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static void screenLock(boolean locked, String tag) {
        // Parameter types are given explicitly, boolean and String, so the reflective call finds
        // the callback.
        ReflectionHelpers.callStaticMethod(ScreenLockManager.class, "setDisabledNativeCallback",
                ClassParameter.from(boolean.class, locked), ClassParameter.from(String.class, tag));
        // Runs the posted window change before the caller checks the flag.
        BrowserHost.idle();
    }

    @Test
    public void shareSendsThePageAddressAndTitle() {
        LemonActivity activity = BrowserHost.start();
        activity.loadUrl("http://site.example/a");
        activity.sharePage();
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://site.example/a", share.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is the page address without its scheme.
        assertEquals("site.example/a", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackMailNamesThePage() {
        LemonActivity activity = BrowserHost.start();
        activity.loadUrl("http://site.example/a");
        activity.sendFeedback();
        Intent mail = chosen(activity);
        // The scheme-specific part of the mail data is the recipient.
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("URL: http://site.example/a"));
        // The body names the page and then has a version line followed by the device line.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Browser 1.0\nDevice: "));
    }

    @Test
    public void helpOpensInOneTab() {
        LemonActivity activity = BrowserHost.start();
        activity.openHelp();
        // The second call reuses the help tab, so the count is 2: the start tab plus one help tab.
        activity.openHelp();
        TabManager tabs = TabManager.get();
        assertEquals(2, tabs.getTabCount());
        assertEquals("http://www.site.example/help/", tabs.getUrl(tabs.getActivePosition()));
    }

    @Test
    public void reconnectGoesThroughTheConnectionAgain() {
        LemonActivity activity = BrowserHost.start();
        activity.restartConnection();
        BrowserHost.idle();
        // Split pieces minus one counts the matches: "a connected 0 b connected 0 c" splits into 3
        // pieces, which gives 2, one for the start and one for the restart.
        assertEquals(2, BrowserClient.getInstance().getConnectionLog().split("connected 0").length - 1);
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        LemonActivity activity = BrowserHost.start();
        activity.exit();
        assertTrue(activity.isFinishing());
        // The process is killed only once the screen is destroyed, not when it starts finishing.
        BrowserHost.controller().pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backTwiceWithinTwoSecondsSendsTheBrowserToTheBackground() {
        LemonActivity activity = BrowserHost.start();
        pressBack(activity);
        // 3 s is past the two-second window, so the next press counts as a new first press.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        pressBack(activity);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        pressBack(activity);
        // The third press comes within two seconds of the second, so only it sends the task back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void lowMemoryDropsTheInactiveTabsPagesUntilTheyAreShownAgain() {
        LemonActivity activity = BrowserHost.start();
        // The new tab goes to position 1 and becomes active, leaving tab 0 inactive.
        activity.openTab(-1, "http://site.example/a", 0);
        activity.onLowMemory();
        TabManager tabs = TabManager.get();
        assertNull(tabs.getView(0));
        assertNotNull(tabs.getView(1));
        // Switching back rebuilds the dropped view, which keeps the tab's start address.
        activity.switchToTab(0);
        assertNotNull(tabs.getView(0));
        assertEquals("about:speeddial", tabs.getUrl(0));
    }

    @Test
    public void pagesKeepTheScreenOnWhileAnyHoldsItAndFullScreenVideoLocksLandscape() {
        LemonActivity activity = BrowserHost.start();
        screenLock(true, "video");
        screenLock(true, "game");
        // "game" still holds the lock, so the flag stays set until both tags release it.
        screenLock(false, "video");
        assertTrue(keepsScreenOn(activity));
        screenLock(false, "game");
        assertFalse(keepsScreenOn(activity));

        activity.loadUrl("http://localhost/video");
        WebView web = (WebView) TabManager.get().getActiveView().getView();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // An empty FrameLayout and a no-op callback are enough to enter full-screen video.
        chrome.onShowCustomView(new FrameLayout(activity), () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // Leaving full screen goes back to sensor orientation and releases the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
