/*
 * Drives the URL bar and the navigation commands of the browser screen and checks where each
 * address ends up. It may go to the cloud page Engine records, to a local WebView held by the
 * active tab, to an external app or to a dialog. The type helper taps the URL display, fills the
 * edit field and sends Go, then idles the main looper, so results are read only after typing has
 * been handled. Some tests depend on shared preferences, which they write before the browser
 * starts or read after.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.app.UrlAutoCompleteTextView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.NavigationHistoryInfo;
import com.fenvoro.lemon_java.PuffinView;

import hoststub.ShadowBrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the URL bar and the navigation commands open, and where. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /** Taps the URL, types the text and presses Go on the keyboard. */
    private static void type(LemonActivity activity, String text) {
        // The tap comes first so the edit field is in use when its text is set.
        activity.findViewById(R.id.url).performClick();
        UrlAutoCompleteTextView edit = activity.findViewById(R.id.edit_url_edit);
        edit.setText(text);
        // Go is sent as an editor action, the path the keyboard's Go key takes, not as a key
        // event.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        BrowserHost.idle();
    }


    @Test
    public void urlTypedInTheBarOpensInTheTabWithThePageTitle() {
        LemonActivity activity = BrowserHost.start();
        type(activity, "site.example/page");

        assertEquals("http://site.example/page", Engine.activeUrl());
        assertEquals("http://site.example/page", ((TextView) activity.findViewById(R.id.url)).getText().toString());
        // The title arrives later through the page's engine callback and is expected to be stored
        // on the active tab.
        Engine.page().onBrowserPageDidSetTitleNativeCallback("A page");
        TabManager tabs = TabManager.get();
        assertEquals("A page", tabs.getTitle(tabs.getActivePosition()));
    }

    @Test
    public void listedSiteOpensInALocalWebViewAndAnOtherSiteGoesBackToTheCloud() {
        LemonActivity activity = BrowserHost.start();
        // This host is expected to load in a local WebView instead of the cloud page, so the
        // active tab's view can be cast to WebView.
        type(activity, "http://local.example.com/a");

        WebView web = (WebView) TabManager.get().getActiveView().getView();
        assertEquals("http://local.example.com/a", shadowOf(web).getLastLoadedUrl());
        type(activity, "http://site.example/c");
        // The start of the other site is reported through the WebView's own client, and the cloud
        // page is expected to take over that URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://site.example/c", null);
        assertEquals("http://site.example/c", Engine.page().getUrl());
    }

    @Test
    public void fullScreenVideoOfTheLocalViewClosesWhenAnOtherSiteGoesBackToTheCloud() {
        LemonActivity activity = BrowserHost.start();
        type(activity, "http://local.example.com/video");
        WebView web = (WebView) TabManager.get().getActiveView().getView();
        boolean[] hidden = {false};
        // The lambda is the custom view callback; it sets the flag when the browser asks the
        // full-screen view to close.
        shadowOf(web).getWebChromeClient().onShowCustomView(new FrameLayout(activity), () -> hidden[0] = true);

        type(activity, "http://site.example/c");
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://site.example/c", null);
        assertTrue(hidden[0]);
        assertEquals("http://site.example/c", Engine.page().getUrl());
    }

    @Test
    public void searchTermsGoToTheCloudAsTypedAndTheLocalViewSearchesWithTheChosenEngine() {
        // commit() writes at once, so the search template is stored before the browser starts;
        // {keywords} marks where typed terms go.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default_search_engine_url", "http://search.example/?q={keywords}").commit();
        LemonActivity activity = BrowserHost.start();
        type(activity, "cats and dogs");
        // The cloud page gets the terms exactly as typed, and no other activity is started for
        // them.
        assertEquals("cats and dogs", Engine.page().getUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Loading localhost switches the tab to a local WebView, so the next search there uses the
        // chosen template with spaces as plus signs, giving "q=cats+and+dogs".
        type(activity, "http://localhost/");
        type(activity, "cats and dogs");
        WebView web = (WebView) TabManager.get().getActiveView().getView();
        assertEquals("http://search.example/?q=cats+and+dogs", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backForwardReloadAndHome() {
        LemonActivity activity = BrowserHost.start();
        activity.loadUrl("http://site.example/a");
        activity.loadUrl("http://site.example/b");
        // The history is at index 1 of two entries, so the current entry is b and back has an
        // entry to go to.
        Engine.page().onBrowserUpdateNavigationHistoryNativeCallback(new NavigationHistoryInfo(1,
                new String[] {"A", "B"}, new String[] {"http://site.example/a", "http://site.example/b"}));

        // Back is sent as a full down and up pair, as the key arrives from the device.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("http://site.example/a", Engine.activeUrl());
        activity.goForward();
        assertEquals("http://site.example/b", Engine.activeUrl());
        activity.findViewById(R.id.reload).performClick();
        // Reload loads no new URL, so it is checked only through the recorded client call.
        assertTrue(Engine.clientCalls().contains("orc[]"));
        activity.goHome();
        assertEquals(activity.getString(R.string.default_homepage), Engine.activeUrl());
    }

    @Test
    public void debugCommandsSetTheServerForTheNextStartAndResetIt() {
        LemonActivity activity = BrowserHost.start();
        // Three local commands in order: set the server, turn on the debug connection, then ask
        // for the server value, which the browser shows in an alert.
        type(activity, "fenvoro://local/config?server=localhost");
        type(activity, "fenvoro://local/debug");
        type(activity, "fenvoro://local/query?server");
        assertEquals("server=localhost\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(activity).getString("debugConnection", ""));

        // The controller goes through pause, stop and destroy so the next start reads the saved
        // server setting again.
        BrowserHost.controller().pause().stop().destroy();
        activity = BrowserHost.start();
        assertEquals("localhost", BrowserClient.getInstance().getSessionId());
        type(activity, "fenvoro://local/reset");
        type(activity, "fenvoro://local/query?server");
        // After the reset the query shows the default value instead of localhost.
        assertEquals("server=LBS\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void otherSchemesOpenInAnExternalAppWhileTheScreenIsInFront() {
        LemonActivity activity = BrowserHost.start();
        // Robolectric's package manager starts with no handler for these schemes, so one activity
        // is registered with a browsable view filter for market and tel.
        ComponentName app = new ComponentName("com.example.app", "com.example.app.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("market");
        filter.addDataScheme("tel");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        type(activity, "market://details?id=com.example.app");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(started.getBooleanExtra("currentTab", false));

        Engine.page().onBrowserPageLoadUnknownSchemeNativeCallback("tel:123");
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
        // No app takes the none scheme, so the browser is expected to show its failure dialog
        // instead of starting anything.
        Engine.page().onBrowserPageLoadUnknownSchemeNativeCallback("none:123");
        assertEquals(activity.getString(R.string.fail_to_open_url),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Once the screen is paused the same link is refused: launchExternalIntent returns false
        // while the screen is not in front.
        BrowserHost.controller().pause();
        assertFalse(activity.launchExternalIntent("market://details?id=com.example.app"));
    }
}
