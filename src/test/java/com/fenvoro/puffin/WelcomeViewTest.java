/*
 * Checks the tutorial overlay shown on the first connection. The overlay in view is held in
 * WelcomeView's static "current" field, read by reflection, and is attached only once its web page
 * has finished loading. Back dismisses it, clears that field and records "welcome_shown", so a
 * later start shows no tutorial. A load error lets the screen turn again, the orientation having
 * been held in portrait while the tutorial was pending.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The tutorial overlay of the first connection, shown once its page has loaded. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeViewTest {
    private static WelcomeView shown() {
        // Read on each call, since the field changes as the overlay is shown and dismissed.
        return ReflectionHelpers.getStaticField(WelcomeView.class, "current");
    }

    @Test
    public void tutorialComesUpWhenLoadedAndBackDismissesItForGood() {
        LemonActivity main = BrowserHost.start();
        WelcomeView welcome = shown();
        WebView page = ReflectionHelpers.getField(welcome, "webView");
        // The URL the overlay asked its web view to load, compared against the expected tutorial
        // URL below.
        String url = shadowOf(page).getLastLoadedUrl();

        // The page load is finished by calling the view's client directly, as the web view would.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertNotNull(welcome.getParent());
        // Only a key-up event is sent, and it is enough to dismiss the overlay.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals("http://www.tutorials.example/tutorial/lemon/welcome/phone/?ct=lemon", url);
        assertNull(welcome.getParent());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("welcome_shown", false));
        assertNull(shown());
        // A second start reads "welcome_shown" and shows no overlay.
        BrowserHost.start();
        assertNull(shown());
    }

    @Test
    public void tutorialThatFailsToLoadLeavesTheScreenFreeToTurn() {
        LemonActivity main = BrowserHost.start();
        WebView page = ReflectionHelpers.getField(shown(), "webView");
        // While the tutorial is pending, the screen is held in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", shadowOf(page).getLastLoadedUrl());

        // After the error the requested orientation is unspecified, so the screen may turn again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }
}
