/*
 * Checks tabs through TabManager, one instance reached with TabManager.get() that keeps the tab
 * count, the active position, each tab's URL and favicon. The first test opens a second tab from
 * the switcher and then switches and closes tabs from the tab bar, checking the bar and the count
 * badge in the URL bar. The second test lets a page set its favicon from a local HTTP server,
 * destroys the activity, starts a new one and checks that both tabs, the active position and the
 * favicon are restored.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoro.lemon_java.PuffinView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Tabs opened, switched and closed from the switcher and the tab bar, kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Test
    public void tabsOpenFromTheSwitcherAndSwitchAndCloseFromTheTabBar() {
        LemonActivity activity = BrowserHost.start();
        activity.findViewById(R.id.urlbar_tab).performClick();
        // Opening the switcher and pressing its next button leaves two tabs.
        activity.findViewById(R.id.NextButton).performClick();
        TabManager tabs = TabManager.get();
        assertEquals(2, tabs.getTabCount());
        // Loads into the active tab, the one just opened.
        activity.loadUrl("http://site.example/two");

        ViewGroup bar = activity.findViewById(R.id.Tabs);
        assertEquals(2, bar.getChildCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.urlbar_tab_number)).getText().toString());
        // Tapping the bar's first entry makes position 0 active.
        bar.getChildAt(0).performClick();
        assertEquals(0, tabs.getActivePosition());
        // Closing the second tab leaves one, so position 1 has no URL and the count badge drops to
        // "1".
        bar.getChildAt(1).findViewById(R.id.CloseButton).performClick();
        assertEquals(1, tabs.getTabCount());
        assertNull(tabs.getUrl(1));
        assertEquals("http://site.example/two", ((TextView) activity.findViewById(R.id.url)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.urlbar_tab_number)).getText().toString());
    }

    @Test
    public void tabsAndTheirFaviconsComeBackAfterARestart() throws Exception {
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; the handler answers the favicon path with a
        // 16 by 16 PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/favicon.ico", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            LemonActivity activity = BrowserHost.start();
            // Opens a second tab, at position 1, on the given URL.
            activity.openTab(-1, "http://site.example/a", 0);
            PuffinView page = Engine.page();
            page.onBrowserPageDidSetFaviconUrlNativeCallback("http://127.0.0.1:" + server.getAddress().getPort() + "/favicon.ico");
            // The favicon is fetched off the main thread, so the test waits until TabManager holds
            // it.
            Engine.idleUntil(() -> TabManager.get().getFavIcon(1) != null);
            // Switches back to the first tab so the restored active position can be checked as 0.
            activity.switchToTab(0);
            // Takes the activity through pause, stop and destroy before the server stops and a new
            // activity starts.
            BrowserHost.controller().pause().stop().destroy();
        } finally {
            server.stop(0);
        }

        BrowserHost.start();
        TabManager tabs = TabManager.get();
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, tabs.getActivePosition());
        assertEquals("http://site.example/a", tabs.getUrl(1));
        // The server is stopped by now, so the favicon was kept across the restart rather than
        // fetched again.
        assertNotNull(tabs.getFavIcon(1));
    }
}
