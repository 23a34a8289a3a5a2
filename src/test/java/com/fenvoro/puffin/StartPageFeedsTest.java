/*
 * Checks what the start page makes of the engine's data: the Discover feed, web apps, pushed
 * speed-dial bookmarks and the free build's house ad. The activity, page, grids, relay and request
 * id are all reached by field name through reflection, so renaming any of those fields breaks
 * these tests. Feed tests run in order through requestFeed, which switches Discover on and lets
 * the grid send its request, and answerFeed, which plays a JSON answer back under the grid's
 * current request id. The relay's shadow records each call as a short string, and the engine's
 * shadow supplies the details and apps that the client hands out.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvoro.app.StartPage;
import com.fenvoro.app.StartPageBaseItem;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.RepProxy;

import hoststub.ShadowBrowserClient;
import hoststub.ShadowRepProxy;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Discover feed, web apps, pushed bookmarks and banner ads on the start page. */
@RunWith(RobolectricTestRunner.class)
public class StartPageFeedsTest extends PanelHost {
    /**
     * Superclass fields are set before this initializer runs, so PanelHost's activity is already
     * there; JUnit builds a new instance for each test, so each test gets the page of its own
     * activity.
     */
    private final StartPage page = ReflectionHelpers.getField(activity, "speedDialPage");
    /**
     * Shadow of the engine client; setDetails and setApps on it decide what the client returns
     * when the start page asks.
     */
    private final ShadowBrowserClient engine = Shadow.extract(Engine.client());

    /**
     * Looks up a grid of the page by its field name, such as "discoverGrid", "appsGrid" or
     * "favGrid"; a wrong name fails the reflection rather than returning null.
     */
    private ViewGroup grid(String name) {
        return ReflectionHelpers.getField(page, name);
    }

    /**
     * Discover switched on and offered (nothing in this build offers it: the test calls
     * setDiscoverAvailable as its missing caller would); the feed is asked for once a tile is laid out.
     */
    private List<String> requestFeed() {
        // commit writes synchronously, so the switch is stored before updateDiscoverVisibility
        // runs.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("show_discover", true).commit();
        page.updateDiscoverVisibility();
        page.setDiscoverAvailable(true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // tried again once a tile's height is known
        // The relay is read after the request has gone out; the list handed back is the shadow's
        // live call list, so calls made later, such as the viewability report, show up in the same
        // list.
        RepProxy relay = ReflectionHelpers.getField(grid("discoverGrid"), "repProxy");
        return ((ShadowRepProxy) Shadow.extract(relay)).calls;
    }

    /** The relay hands back the answer to the grid's last request, as the engine does. */
    private void answerFeed(String json) {
        ViewGroup grid = grid("discoverGrid");
        RepProxy relay = ReflectionHelpers.getField(grid, "repProxy");
        // The answer must carry the id of the grid's latest request, so it is read at answer time
        // rather than kept from requestFeed.
        int id = ReflectionHelpers.getField(grid, "requestId");
        // Begin, body and end are sent in the engine's order, with 0 as the end status.
        relay.onBeginResponseNativeCallback(id);
        relay.onReceiveResponseNativeCallback(id, json.getBytes());
        relay.onEndResponseNativeCallback(id, 0);
        // Lets the main looper run the work the answer posts, so the grid holds its tiles before
        // the caller looks.
        BrowserHost.idle();
    }

    @Test
    @Config(qualifiers = "large") // a phone tile's text leaves its picture no height in the host's font metrics
    public void discoverFeedFromTheRelayBecomesTilesThatOpen() {
        // The first request goes out as id 1 in three calls: begin (br), send (sr) and end (er);
        // the feed URL is checked by prefix only.
        List<String> relay = requestFeed();
        assertEquals("br[1, http, , 0]", relay.get(0));
        assertTrue(relay.get(1), relay.get(1).startsWith(
                "sr[1, http://smm.outbrain.com/smm/api/feed?appId=YOUR_OUTBRAIN_APP_ID&numOfDocs=12&imageSize=220x"));
        assertEquals("er[1, 0]", relay.get(2));

        // The second document has no url and gives no tile, which is why the grid below holds a
        // single tile.
        answerFeed("{success:true,data:{viewabilityLink:'http://seen.example/',documents:{doc:["
                + "{url:'http://news.example/a',content:'Headline',source_name:'News'},{content:'no link'}]}}}");
        // Showing the Discover tab reports the viewability link as request 0, the fourth to sixth
        // calls recorded after the three of request 1.
        activity.findViewById(R.id.discoverTab).performClick();
        assertEquals(List.of("br[0, http, , 0]", "sr[0, http://seen.example/]", "er[0, 0]"), relay.subList(3, 6));

        ViewGroup grid = grid("discoverGrid");
        assertEquals(3, grid.getChildCount()); // one tile, the reload button, the footer
        tap(grid, grid.getChildAt(0));
        assertEquals("http://news.example/a", activeUrl());
    }

    @Test
    @Config(qualifiers = "large")
    public void failedFeedIsAskedForAgainAtTheNextMinute() {
        List<String> relay = requestFeed();
        answerFeed("{success:false}");
        assertEquals(0, grid("discoverGrid").getChildCount());

        // A minute of main looper time runs the retry, which goes out as request 2 and is the
        // fourth call, right after the three of the failed request 1.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("br[2, http, , 0]", relay.get(3));
    }

    @Test
    @Config(qualifiers = "large")
    public void feedHiddenBeforeItsTileIsLaidOutLoadsWhenShownAgain() {
        // Same set-up as requestFeed, except that the grid is hidden and shown again before any
        // layout.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("show_discover", true).commit();
        page.updateDiscoverVisibility();
        page.setDiscoverAvailable(true); // asked for before any layout: tried again in 3 s
        page.setDiscoverAvailable(false);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the retry finds the grid hidden
        // Offered again after the hidden retry; the next 3 s idle gives the grid time to lay out
        // and send its request.
        page.setDiscoverAvailable(true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        RepProxy relay = ReflectionHelpers.getField(grid("discoverGrid"), "repProxy");
        assertNotNull(relay);
        // A relay exists and its first call is a begin for request 1, so the feed was asked for
        // after showing the grid again.
        assertEquals("br[1, http, , 0]", ((ShadowRepProxy) Shadow.extract(relay)).calls.get(0));
    }

    @Test
    public void appInstalledByAPageIsATileUntilUninstalled() {
        // The callbacks answer the engine with a boolean; install, uninstall and the installed
        // check are each expected to say true while the app is there.
        assertTrue(Engine.client().onInstallAppNativeCallback("http://app.example/"));
        // The tile is added by posted work, so the looper must run before the apps tab is opened.
        BrowserHost.idle();
        assertTrue(Engine.client().onIsAppInstalledNativeCallback("http://app.example/"));
        activity.findViewById(R.id.appsTab).performClick();
        ViewGroup apps = grid("appsGrid");
        tap(apps, apps.getChildAt(0));
        assertEquals("http://app.example/", activeUrl());

        assertTrue(Engine.client().onUninstallAppNativeCallback("http://app.example/"));
        BrowserHost.idle();
        // The same grid object is kept by the page, so the removal shows in the reference taken
        // earlier.
        assertEquals(0, apps.getChildCount());
        assertFalse(Engine.client().onIsAppInstalledNativeCallback("http://app.example/"));
    }

    @Test
    public void appInstalledWhileTheAppsStartPageShowsBecomesATile() {
        // The apps start page is already on screen here, so the install must update the visible
        // grid directly.
        visit("about:startpage/apps", "Apps");
        assertTrue(Engine.client().onInstallAppNativeCallback("http://app.example/"));
        BrowserHost.idle();
        assertEquals(1, grid("appsGrid").getChildCount());
        // Uninstalls again, checking that removal also reports true while the apps page is
        // showing.
        assertTrue(Engine.client().onUninstallAppNativeCallback("http://app.example/"));
    }

    @Test
    public void serverAppDraggedOffIsNotOfferedAgain() {
        // One server app as tab-separated key=value fields; restartConnection makes the client
        // read it again.
        engine.setApps("id=mail\ttitle=Mail\turl=http://mail.example/");
        Engine.client().restartConnection();
        BrowserHost.idle();
        ViewGroup apps = grid("appsGrid");
        assertEquals(1, apps.getChildCount());

        View tile = apps.getChildAt(0);
        float x = tile.getLeft() + 10;
        // Pressed 10 pixels inside the tile's top-left corner so the touch lands on the tile.
        touch(apps, MotionEvent.ACTION_DOWN, x, tile.getTop() + 10);
        BrowserHost.idle(); // held down: the tile is picked up
        // Moved 20 pixels below the grid's bottom edge, the same x as the press.
        touch(apps, MotionEvent.ACTION_MOVE, x, apps.getHeight() + 20);
        touch(apps, MotionEvent.ACTION_UP, x, apps.getHeight() + 20); // dropped on the bar below
        BrowserHost.idle();
        assertEquals(0, apps.getChildCount());

        // The server still lists the mail app, yet after a reconnect the grid stays empty, so the
        // drag-off is remembered across sessions.
        Engine.client().restartConnection();
        BrowserHost.idle();
        assertEquals(0, apps.getChildCount());
    }

    /**
     * Sets the list's version and its tab-separated entries in the engine's details, then fires
     * onPivotDataChangedNativeCallback by name and idles so the page can read the new list.
     */
    private void pushBookmarks(String version, String... entries) {
        engine.setDetails("push_ad_bookmark_version", version);
        engine.setDetails("push_ad_bookmark", entries);
        Engine.call(Engine.client(), "onPivotDataChangedNativeCallback");
        BrowserHost.idle();
    }

    @Test
    public void pushedBookmarksJoinTheSpeedDialWithTheirPicturesAndOpen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String[] asked = new String[1];
        // Port 0 lets the system choose a free loopback port; the handler answers every path with
        // the same 8 by 8 PNG and records the last request URI in asked, written from the server's
        // thread.
        HttpServer icons = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        icons.createContext("/", exchange -> {
            asked[0] = exchange.getRequestURI().toString();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        icons.start();
        String icon = "http://localhost:" + icons.getAddress().getPort() + "/s.png";
        // The second title carries an HTML entity, which is stored decoded: "Deals &amp; more"
        // becomes "Deals & more".
        pushBookmarks("3", "title=Shop\turl=http://shop.example/\ticon=" + icon, "title=Deals &amp; more\turl=http://deals.example/");
        SharedPreferences favs = activity.getSharedPreferences("speed_dial_fav", Context.MODE_PRIVATE);
        assertEquals(2, favs.getInt("push_ad_bookmark_count", 0));
        // Keys are numbered from 0, so title1 is the second pushed entry.
        assertEquals("Deals & more", favs.getString("push_ad_bookmark_title1", null));

        ViewGroup grid = grid("favGrid");
        ViewGroup shop = (ViewGroup) grid.getChildAt(0);
        Engine.idleUntil(() -> shop.getChildAt(0) instanceof ImageView); // fetched on the tile's own thread
        // Stopped as soon as the picture is in, before the assertions, so a failing assertion
        // cannot leave the server running past this point.
        icons.stop(0);
        // The icon is asked for with the tile's size as query parameters, width 96 and height 80,
        // added to the pushed path.
        assertEquals("/s.png?width=96&height=80", asked[0]);
        assertNotNull(((ImageView) shop.getChildAt(0)).getDrawable());

        assertEquals(3, grid.getChildCount()); // two pushed bookmarks and the add button
        tap(grid, grid.getChildAt(1));
        // Opening a pushed bookmark adds country, platform and device parameters to its URL.
        assertEquals("http://deals.example/?country=US&platform=Android&device=Smartphone", activeUrl());
    }

    @Test
    public void newerPushListReplacesTheOldOneAndTheSameVersionChangesNothing() {
        pushBookmarks("3", "title=Shop\turl=http://shop.example/", "title=Deals\turl=http://deals.example/");
        // Version 4 is newer than 3, so its single entry replaces both earlier ones.
        pushBookmarks("4", "title=Only\turl=http://only.example/");
        ViewGroup grid = grid("favGrid");
        // Two children: the one pushed bookmark and the add button.
        assertEquals(2, grid.getChildCount());
        assertEquals("Only", ((StartPageBaseItem) grid.getChildAt(0)).getTitle());

        // Same version 4 as before: the new entry is ignored and the tile keeps its title.
        pushBookmarks("4", "title=Other\turl=http://other.example/");
        assertEquals("Only", ((StartPageBaseItem) grid.getChildAt(0)).getTitle());
    }

    @Test
    public void importedSpeedDialEntryGoesBeforeThePushedBookmarks() {
        pushBookmarks("3", "title=Shop\turl=http://shop.example/");
        // Only entries marked speeddial="1" in the imported XML are expected on the speed dial.
        engine(Engine.client(), "onBookmarkImportNativeCallback",
                "<folder title=\"Bookmarks\"><entry title=\"X\" url=\"http://x.example/\" speeddial=\"1\"/></folder>");

        ViewGroup grid = grid("favGrid");
        assertEquals(3, grid.getChildCount()); // the imported entry, the pushed bookmark and the add button
        assertEquals("X", ((StartPageBaseItem) grid.getChildAt(0)).getTitle());
        assertEquals("Shop", ((StartPageBaseItem) grid.getChildAt(1)).getTitle());
        // The imported entry takes index 0 in the stored favorites, ahead of the pushed bookmark.
        assertEquals("http://x.example/", activity.getSharedPreferences("speed_dial_fav", Context.MODE_PRIVATE).getString("speed_dial_fav_url0", null));
    }

    @Test
    public void freeBuildShowsTheHouseAdTheServerNames() {
        // The wrapper changes only the package name the library reports; every other call goes to
        // the real application context.
        LemonUtilities.setApplicationContext(new ContextWrapper(activity.getApplicationContext()) {
            @Override
            public String getPackageName() {
                return "com.fenvoro.puffinFree"; // the free build, the only one with ads
            }
        });
        engine.setDetails("puffin_ad_url", "http://ads.example/house");
        Engine.client().restartConnection(); // the session comes up with its ad settings
        BrowserHost.idle();
        // The server's "puffin_ad_url" is saved under the different key "puffin_ads_url".
        assertEquals("http://ads.example/house", PreferenceManager.getDefaultSharedPreferences(activity).getString("puffin_ads_url", null));

        // After 30 s of main looper time the ad web view has loaded; the URL is checked only up to
        // "deviceId=", whose value is not pinned.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        WebView ad = (WebView) ((ViewGroup) activity.findViewById(R.id.adsLayout)).getChildAt(0);
        assertTrue(shadowOf(ad).getLastLoadedUrl(), shadowOf(ad).getLastLoadedUrl().startsWith(
                "http://ads.example/house?os=Android&model=robolectric&locale=en-us&width=320&height=470&layout=2&scale=1.0&deviceId="));
    }
}
