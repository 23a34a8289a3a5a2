/*
 * Tests what the browser does when the engine calls its native callbacks on BrowserClient, the
 * diagnostics view and the engine's page view, either directly or through the Engine helper. Each
 * test starts the main screen in a field initializer, and JUnit makes a new instance for every
 * test method, so each test gets its own start before the client is read. The tests check the
 * update popup and its web page, diagnostics rows, the search tag strip, replies to page messages,
 * tab and device answers, and a page the engine opens. A ShadowBrowserClient supplies the search
 * terms the tag strip reads.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvoro.app.SearchTagView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.DiagnosticsView;
import com.fenvoro.lemon_java.PopupUIView;
import com.fenvoro.lemon_java.PuffinView;

import hoststub.ShadowBrowserClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** What the engine asks of the browser, and what the browser shows for it. */
@RunWith(RobolectricTestRunner.class)
public class ClientMessagesTest {
    private final LemonActivity activity = BrowserHost.start();
    /**
     * Read after the start, which resets the client singleton, so this is the client of this
     * test's own start.
     */
    private final BrowserClient client = Engine.client();

    private WebView popupPage() {
        // The update popup's first child is the WebView that shows the notice page.
        return (WebView) client.upgradePopup.getChildAt(0);
    }

    @Test
    public void requiredUpdateShowsItsPageAndLeavesForTheStore() {
        client.onRequireUpgradeNativeCallback("9.0", "http://update.example/notice");
        WebView page = popupPage();
        Uri shown = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/notice", shown.getPath());
        // A required update loads the notice with force=1.
        assertEquals("1", shown.getQueryParameter("force"));

        shadowOf(page).getWebViewClient().onPageFinished(page, shown.toString());
        // The dialog is checked only after the page reports that it has finished loading.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Simulates the page following a store link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.fenvoro.puffin");

        assertEquals("market://details?id=com.fenvoro.puffin", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(client.upgradePopup);
        // The store is opened, the popup field is cleared, and the main screen finishes because
        // the update is required.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void suggestedUpdateCanBeDismissedWithBack() {
        Engine.call(client, "onSuggestUpgradeNativeCallback", "9.0", "http://update.example/notice");
        assertEquals("0", Uri.parse(shadowOf(popupPage()).getLastLoadedUrl()).getQueryParameter("force"));
        // Kept in a local because the client's field is cleared when the popup goes away.
        PopupUIView popup = client.upgradePopup;
        shadowOf(popupPage()).getWebViewClient().onPageFinished(popupPage(), "http://update.example/notice");

        // A back key-up on the popup dismisses it, and the assertions below show the main screen
        // keeps running.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(client.upgradePopup);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void diagnosticsShowTheEngineTestResultsThenTheServiceStatus() {
        activity.showDiagnostics();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.diagnostics_content);
        View panel = rows;
        // The dialog gives the inner content group; walking up its parents reaches the
        // DiagnosticsView that takes the callbacks.
        while (!(panel instanceof DiagnosticsView)) {
            panel = (View) panel.getParent();
        }
        Engine.call(panel, "onNetworkDiagnosticsTestCompleteNativeCallback", "TestHttp", "TestResultPassed");
        Engine.call(panel, "onNetworkDiagnosticsTestCompleteNativeCallback", "TestHttps", "TestResultFailed");
        Engine.call(panel, "onNetworkDiagnosticsTestStartNativeCallback", "TestProxy");
        Engine.call(panel, "onNetworkDiagnosticsAllTestCompleteNativeCallback");
        // Runs what the callbacks posted to the main looper before the rows are read.
        BrowserHost.idle();
        assertEquals("Passed", ((TextView) rows.getChildAt(0).findViewById(R.id.test_result)).getText().toString());
        assertEquals("Failed", ((TextView) rows.getChildAt(1).findViewById(R.id.test_result)).getText().toString());
        assertEquals(6, rows.getChildCount());

        TextView next = dialog.findViewById(R.id.diagnostics_right_button);
        assertEquals(activity.getString(R.string.next), next.getText().toString());
        next.performClick();
        // Pressing Next replaces the rows with a WebView loading the service status page.
        assertEquals("http://service-status.example/", shadowOf((WebView) rows.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void proxyTestStartedOnTheEngineThreadAddsItsRow() throws InterruptedException {
        activity.showDiagnostics();
        BrowserHost.idle();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.diagnostics_content);
        View panel = rows;
        while (!(panel instanceof DiagnosticsView)) {
            panel = (View) panel.getParent();
        }
        View diagnostics = panel;
        Throwable[] failure = new Throwable[1];
        // Calls the start callback off the main thread and keeps any Throwable it throws, for the
        // assertion after join.
        Thread engineThread = new Thread(() -> {
            try {
                Engine.call(diagnostics, "onNetworkDiagnosticsTestStartNativeCallback", "TestProxy");
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        engineThread.start();
        engineThread.join();
        // Runs the rows the callback posted to the main looper.
        BrowserHost.idle();
        assertNull(failure[0]);
        assertEquals(6, rows.getChildCount());
    }

    @Test
    public void searchTagsFollowTheEngineAndSearchAgainWithTheTappedEngine() {
        ((ShadowBrowserClient) Shadow.extract(client)).setSearchTerms("bing", "wikipedia");
        SearchTagView strip = new SearchTagView(activity, null);
        strip.setOnBrowserControlListener(activity);
        // The keyword contains a space, which must come out encoded as %20 in the search address.
        strip.setSearchKeyword("red fox");

        // The strip rebuilds its tags from the client's terms: one TextView per term, in order.
        Engine.call(client, "onPivotDataChangedNativeCallback");
        ViewGroup tags = (ViewGroup) strip.getChildAt(0);
        assertEquals(2, tags.getChildCount());
        assertEquals("wikipedia", ((TextView) tags.getChildAt(1)).getText().toString());

        // Tapping the first tag searches the same keyword with that engine in the active tab.
        tags.getChildAt(0).performClick();
        TabManager tabs = TabManager.get();
        assertEquals("https://www.bing.com/search?q=red%20fox", tabs.getUrl(tabs.getActivePosition()));
    }

    @Test
    public void pageMessagesAreAnswered() throws Exception {
        assertEquals(PreferenceManager.getDefaultSharedPreferences(activity).getString("first_launch_time", null),
                Engine.call(client, "onReceiveWebMessageNativeCallback", "QueryFirstLaunchTime"));

        // Parameters follow the query name as semicolon-separated key=value pairs, and the answer
        // is JSON that echoes them with a type.
        JSONObject summary = new JSONObject((String) Engine.call(client, "onReceiveWebMessageNativeCallback",
                "QueryDataSavingsSummary;start_date=2024-03-01;end_date=2024-03-31"));
        assertEquals("2024-03-01", summary.getString("start_date"));
        assertEquals("2024-03-31", summary.getString("end_date"));
        assertEquals("summary", summary.getString("type"));

        JSONObject details = new JSONObject((String) Engine.call(client, "onReceiveWebMessageNativeCallback",
                "QueryDataSavingsDetails;start_date=March;end_date"));
        assertTrue(details.isNull("start_date") && details.isNull("end_date"));
        assertEquals("details", details.getString("type"));
    }

    @Test
    public void tabsAndDeviceAreDescribedToTheEngine() {
        // A view intent opens a second tab, so the count becomes 2 and tab 1 holds the address.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/a")));
        assertEquals(2, Engine.call(client, "getTabCountNativeCallback"));
        assertEquals("http://site.example/a", Engine.call(client, "getTabUrlNativeCallback", 1));
        // The device id is 32 uppercase hexadecimal characters.
        assertTrue(((String) Engine.call(client, "getDeviceIdNativeCallback")).matches("[0-9A-F]{32}"));
    }

    @Test
    public void pageOpenedByTheEngineBecomesATab() {
        PuffinView opened = (PuffinView) Engine.call(client, "createBrowserPageNativeCallback");
        // Only after the did-create callback does the page the engine created become tab 1, next
        // to the start tab.
        opened.onBrowserPageDidCreateNativeCallback();

        assertEquals(2, TabManager.get().getTabCount());
        assertEquals(1, TabManager.get().getPosition(opened));
    }
}
