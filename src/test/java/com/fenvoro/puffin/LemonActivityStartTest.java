/*
 * Checks what the browser screen shows right after BrowserHost starts it: with no intent, with a
 * view intent carrying a link, and with a main intent whose extras hold a link. Each test reads
 * the shared tab list from TabManager and the speed dial page from the activity's private field,
 * so the start must have finished before the assertions run.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fenvoro.app.StartPage;
import com.fenvoro.lemon_java.BrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The launcher start and a link handed to the browser. */
@RunWith(RobolectricTestRunner.class)
public class LemonActivityStartTest {
    @Test
    public void launcherStartConnectsAndShowsTheSpeedDialInOneTab() {
        LemonActivity activity = BrowserHost.start();

        assertTrue(BrowserClient.getInstance().isReady());
        TabManager tabs = TabManager.get();
        assertEquals(1, tabs.getTabCount());
        assertEquals("about:speeddial", tabs.getUrl(tabs.getActivePosition()));
        // The speed dial page is read by its private field name, so renaming that field breaks
        // this test without a compile error.
        StartPage speedDial = ReflectionHelpers.getField(activity, "speedDialPage");
        assertTrue(speedDial.isShown());
    }

    @Test
    public void viewIntentOpensItsPageInASecondTabAndHidesTheSpeedDial() {
        // A view intent's data is the page to open; a count of two means the start tab stays and
        // the link gets its own tab, which becomes the active one.
        LemonActivity activity = BrowserHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/a")));

        TabManager tabs = TabManager.get();
        assertEquals(2, tabs.getTabCount());
        assertEquals("http://site.example/a", tabs.getUrl(tabs.getActivePosition()));
        StartPage speedDial = ReflectionHelpers.getField(activity, "speedDialPage");
        assertFalse(speedDial.isShown());
    }

    @Test
    public void startWithALinkInItsExtrasConnectsAndShowsTheSpeedDial() {
        // Unlike the view intent's data, a link under the "url" extra of a main intent is expected
        // not to become the active tab.
        BrowserHost.start(new Intent(Intent.ACTION_MAIN).putExtra("url", "http://files.example/a.zip"));

        assertTrue(BrowserClient.getInstance().isReady());
        TabManager tabs = TabManager.get();
        assertEquals("about:speeddial", tabs.getUrl(tabs.getActivePosition()));
    }
}
