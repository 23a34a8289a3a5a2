/*
 * Starts the browser, then builds the settings and set-home-page activities with Robolectric and
 * works their preferences directly. Clear rows are triggered through each row's click listener and
 * confirmed on the newest dialog; afterwards history must be empty and the engine shadow's
 * recorded call names are checked. A changed checkbox reaches the engine when the settings
 * activity pauses. The home page arrives either from an intent extra or from the current page that
 * settings passes on.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.fenvoro.lemon_java.BrowserClient;

import hoststub.ShadowBrowserClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** Settings screen (clearing cookies, cache, history) and set-home-page screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Test
    public void clearRowsEmptyHistoryAndReachTheEngine() {
        BrowserHost.start();
        BookmarksController.updateVisitedHistory("http://visited.example/", "Visited", null, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Each clear row asks for confirmation; the loop clicks the positive button of the dialog
        // that row opens before moving to the next row.
        for (String key : new String[] {"clear_history", "clear_cookies", "clear_cache"}) {
            Preference row = settings.findPreference(key);
            // Calls the row's listener directly instead of clicking a list row.
            row.getOnPreferenceClickListener().onPreferenceClick(row);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            BrowserHost.idle();
        }

        assertEquals(0, BookmarksController.queryHistory().getCount());
        ShadowBrowserClient engine = Shadow.extract(BrowserClient.getInstance());
        // The shadow records engine calls by name; containsAll ignores their order and any other
        // calls.
        assertTrue(engine.calls.containsAll(Arrays.asList("csp[]", "cd2ct[]")));
    }

    @Test
    public void changedSettingReachesTheEngineWhenTheScreenIsLeft() {
        BrowserHost.start();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();

        ((CheckBoxPreference) controller.get().findPreference("block_popup_windows")).setChecked(false);
        // No idling follows, so the value must already be with the engine once pause returns.
        controller.pause();

        assertFalse(BrowserClient.getInstance().getPopupBlockSettingNativeCallback());
    }

    @Test
    public void setHomepageActionStoresTheUrlAndCloses() {
        LemonActivity main = BrowserHost.start();
        Intent intent = new Intent("com.fenvoro.puffin.action.SET_HOMEPAGE").putExtra("url", "http://home.example/");

        // Only create runs: the url extra is stored and the activity finishes during onCreate.
        SetHomePageActivity screen = Robolectric.buildActivity(SetHomePageActivity.class, intent).create().get();

        assertEquals("http://home.example/", PreferenceManager.getDefaultSharedPreferences(main).getString("set_home_page", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void currentPageFromSettingsBecomesTheHomePage() {
        LemonActivity main = BrowserHost.start();
        // The current page reaches settings as an extra under CURRENT_PAGE.
        Intent open = new Intent().putExtra(SettingsActivity.CURRENT_PAGE, "http://open.example/");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // The set-home-page row carries the intent that opens the next screen; it is passed on
        // unchanged, so the current page travels with it.
        Intent next = settings.findPreference("set_home_page").getIntent();
        SetHomePageActivity screen = Robolectric.buildActivity(SetHomePageActivity.class, next).setup().get();

        // Calls the click handler for the current-page row, which stores the address carried over
        // from settings.
        screen.onPreferenceClick(screen.findPreference("current_page"));

        assertEquals("http://open.example/", PreferenceManager.getDefaultSharedPreferences(main).getString("set_home_page", null));
    }
}
