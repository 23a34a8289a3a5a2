package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadow.api.Shadow.extract;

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

/** F22-F26: the settings panel stores preferences that the engine and the screen then apply. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest extends PanelHost {
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    /**
     * Opens the settings panel from the menu and taps the row of the preference key: a row with
     * its own click listener takes the tap, any other goes to the list.
     */
    private ListView tapSetting(String key) {
        if (panel(SettingsListView.class) == null) {
            tapMenuIcon(R.id.settings_menu_id);
        }
        ListView list = panel(SettingsListView.class).findViewById(R.id.settings_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (key.equals(((SettingsItemView) row).getKey()) && !(row.hasOnClickListeners() && row.performClick())) {
                list.performItemClick(row, i, i);
            }
        }
        BrowserHost.idle();
        return list;
    }

    @Test
    public void switchedSettingReachesTheEngineWhenTheMenuCloses() {
        tapSetting("block_popup_windows");
        assertFalse(prefs.getBoolean("block_popup_windows", true));
        assertTrue(BrowserClient.getInstance().getPopupBlockSettingNativeCallback());

        activity.closeMenu();
        assertFalse(BrowserClient.getInstance().getPopupBlockSettingNativeCallback());
    }

    @Test
    public void chosenColourThemeRecoloursTheMenuAndTheFindBar() {
        ListView list = tapSetting("color_theme");
        list.getChildAt(2).performClick(); // Blue

        assertEquals("#FF1565C0", prefs.getString("color_theme", null));
        int blue = 0xFF1565C0;
        assertEquals(blue, ((ColorDrawable) activity.findViewById(R.id.menu_body).getBackground()).getColor());
        assertEquals(blue, ((ColorDrawable) activity.findViewById(R.id.container).getBackground()).getColor());
    }

    @Test
    public void homePageRowSetsTheCurrentPageAsHome() {
        visit("http://site.example/a", "Page A");
        tapSetting("set_home_page");
        SetHomePageView panel = panel(SetHomePageView.class);
        panel.findViewById(R.id.use_current_url).performClick();
        panel.findViewById(R.id.edit_done).performClick();
        BrowserHost.idle();
        assertEquals("http://site.example/a", prefs.getString("set_home_page", null));

        visit("http://site.example/b", "Page B");
        activity.goHome();
        assertEquals("http://site.example/a", TabManager.get().getUrl(TabManager.get().getActivePosition()));
    }

    @Test
    public void overlaySwitchesShowNetworkSpeedAndHideTheGlobalButtons() {
        visit("http://site.example/a", "Page A");
        ((ShadowBrowserClient) extract(BrowserClient.getInstance())).setSpeeds(2048, 512);
        tapSetting("show_network_speed");
        tapSetting("show_global_buttons");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_speed_view).getVisibility());
        assertEquals(LemonUtilities.sizeToString(2048, 1) + "/s", ((TextView) activity.findViewById(R.id.first_speed)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_mouse).getVisibility());
    }

    @Test
    public void dataSavingsModeChosenInItsPanelReachesTheEngine() {
        SetDataSavingsView panel = new SetDataSavingsView(activity);
        panel.setup(activity);
        prefs.edit().putInt("image_compression_occasion", 1).commit();
        panel.findViewById(R.id.data_savings_mode_customize).performClick();
        panel.findViewById(R.id.data_savings_view_close).performClick();

        assertEquals("CUSTOMIZE", prefs.getString("settings_data_savings_mode", null));
        assertFalse(BrowserClient.getInstance().getEnableImgCompressionNativeCallback());
        assertEquals(1, BrowserClient.getInstance().getImgCompressionOccasionNativeCallback());
    }
}
