package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.fenvoro.lemon_java.BrowserClient;

import hoststub.ShadowBrowserClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** C3 settings screen (clearing cookies, cache, history) and C4 set-home-page screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private static void tapAndConfirm(PreferenceActivity screen, String key) {
        Preference row = screen.findPreference(key);
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();
    }

    private static String homePage(LemonActivity main) {
        return PreferenceManager.getDefaultSharedPreferences(main).getString("set_home_page", null);
    }

    @Test
    public void clearRowsEmptyHistoryAndReachTheEngine() {
        LemonActivity main = BrowserHost.start();
        BookmarksController.updateVisitedHistory("http://visited.example/", "Visited", null, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tapAndConfirm(settings, "clear_history");
        tapAndConfirm(settings, "clear_cookies");
        tapAndConfirm(settings, "clear_cache");

        assertEquals(0, BookmarksController.queryHistory().getCount());
        ShadowBrowserClient engine = Shadow.extract(BrowserClient.getInstance());
        assertEquals(Arrays.asList("csp", "cd2ct"), engine.clearCommands);
    }

    @Test
    public void setHomepageActionStoresTheUrlAndCloses() {
        LemonActivity main = BrowserHost.start();
        Intent intent = new Intent("com.fenvoro.puffin.action.SET_HOMEPAGE").putExtra("url", "http://home.example/");

        SetHomePageActivity screen = Robolectric.buildActivity(SetHomePageActivity.class, intent).create().get();

        assertEquals("http://home.example/", homePage(main));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void currentPageFromSettingsBecomesTheHomePage() {
        LemonActivity main = BrowserHost.start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.CURRENT_PAGE, "http://open.example/")).setup().get();
        Intent next = settings.findPreference("set_home_page").getIntent();
        SetHomePageActivity screen = Robolectric.buildActivity(SetHomePageActivity.class, next).setup().get();

        screen.onPreferenceClick(screen.findPreference("current_page"));

        assertEquals("http://open.example/", homePage(main));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyCustomHomePageIsNotStored() {
        LemonActivity main = BrowserHost.start();
        SetHomePageActivity screen = Robolectric.buildActivity(SetHomePageActivity.class).setup().get();

        screen.onPreferenceChange(screen.findPreference("custom_homepage"), "");

        assertEquals(null, homePage(main));
        assertFalse(screen.isFinishing());
    }
}
