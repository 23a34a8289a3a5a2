/*
 * Taps rows of the right menu's settings panel through PanelHost and checks both the stored
 * preference and what the engine client or the screen then shows. Switch values reach the engine
 * only when the menu closes, while the colour, home-page and overlay rows act at once. The
 * data-savings panel is built directly and driven through its buttons.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoro.app.settings.SetDataSavingsView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import hoststub.ShadowBrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** The settings panel stores preferences that the engine and the screen then apply. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest extends PanelHost {
    /**
     * Field initialisers run after PanelHost's activity field, so the activity already exists
     * here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    private final BrowserClient client = BrowserClient.getInstance();

    @Test
    public void switchedSettingReachesTheEngineWhenTheMenuCloses() {
        // Both switches are toggled before the menu closes; popup blocking goes from its default
        // true to false.
        tapSetting("block_popup_windows");
        tapSetting("mobile_browser_mode");
        assertFalse(prefs.getBoolean("block_popup_windows", true));
        // Still true: the engine keeps the old value while the menu stays open.
        assertTrue(client.getPopupBlockSettingNativeCallback());

        activity.closeMenu();
        // Closing the menu pushes both changed values to the engine.
        assertFalse(client.getPopupBlockSettingNativeCallback());
        assertTrue(client.getMobileBrowserSettingNativeCallback());
    }

    @Test
    public void chosenColourThemeRecoloursTheMenuAndTheFindBar() {
        tapSetting("color_theme").getChildAt(2).performClick(); // Blue

        // The choice is stored as the hex string #FF1565C0, and the same colour, as the int
        // 0xFF1565C0, is set on the menu body and on the find bar's container.
        assertEquals("#FF1565C0", prefs.getString("color_theme", null));
        assertEquals(0xFF1565C0, ((ColorDrawable) activity.findViewById(R.id.menu_body).getBackground()).getColor());
        assertEquals(0xFF1565C0, ((ColorDrawable) activity.findViewById(R.id.container).getBackground()).getColor());
    }

    @Test
    public void homePageRowSetsTheCurrentPageAsHome() {
        visit("http://site.example/a", "Page A");
        tapSetting("set_home_page");
        // Use current URL fills the field with page A's address, and Done then stores it.
        panel(SetHomePageView.class).findViewById(R.id.use_current_url).performClick();
        panel(SetHomePageView.class).findViewById(R.id.edit_done).performClick();
        assertEquals("http://site.example/a", prefs.getString("set_home_page", null));
        tapSetting("set_home_page");
        ((TextView) panel(SetHomePageView.class).findViewById(R.id.set_homepage)).setText(" ");
        panel(SetHomePageView.class).findViewById(R.id.edit_done).performClick();

        visit("http://site.example/b", "Page B");
        activity.goHome();
        assertEquals("http://site.example/a", activeUrl());
    }

    @Test
    public void overlaySwitchesShowNetworkSpeedAndHideTheGlobalButtons() {
        visit("http://site.example/a", "Page A");
        ((ShadowBrowserClient) Shadow.extract(client)).setSpeeds(2048, 512);
        tapSetting("show_network_speed");
        // This second switch is what hides the mouse button checked below.
        tapSetting("show_global_buttons");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_speed_view).getVisibility());
        assertEquals(LemonUtilities.sizeToString(2048, 1) + "/s", ((TextView) activity.findViewById(R.id.first_speed)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_mouse).getVisibility());
    }

    @Test
    public void dataSavingsModeChosenInItsPanelReachesTheEngine() {
        SetDataSavingsView panel = new SetDataSavingsView(activity); // as the later menu built it
        panel.setup(activity);
        // The occasion is written straight into preferences before customise is chosen, and the
        // engine then reports it as 1.
        prefs.edit().putInt("image_compression_occasion", 1).commit();
        panel.findViewById(R.id.data_savings_mode_customize).performClick();
        panel.findViewById(R.id.data_savings_view_close).performClick();

        assertEquals("CUSTOMIZE", prefs.getString("settings_data_savings_mode", null));
        // In customise mode, image compression is reported to the engine as off, while the
        // occasion is still passed on.
        assertFalse(client.getEnableImgCompressionNativeCallback());
        assertEquals(1, client.getImgCompressionOccasionNativeCallback());
    }
}
