/*
 * Commits values to the default shared preferences, then builds a new BrowserClient through
 * EngineHost and reads one native callback per setting. Preferences are committed with commit(),
 * which writes synchronously, before each client is built; the last test edits between three
 * clients so that each one is built against a different data-savings mode.
 */
package com.fenvoro.lemon_java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings BrowserClient serves to the engine, as loadSettings reads them from preferences. */
@RunWith(RobolectricTestRunner.class)
public class BrowserClientSettingsTest {
    /**
     * One activity serves every client in a test; each newClient call clears the static client
     * instance first, so create builds a new one.
     */
    private final EngineHost host = new EngineHost();


    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void preferencesAreServedToTheEngine() {
        prefs().edit()
                .putString("set_home_page", "http://home.example/")
                .putString("default_search_engine_url", "http://search.example/?q={keywords}")
                .putBoolean("block_popup_windows", false)
                .putBoolean("mobile_browser_mode", true)
                .putString("flash_mode", "OFF")
                .putString("flash_quality", "LOW")
                .putBoolean("enable_do_not_track", true)
                .commit();

        BrowserClient client = host.newClient();

        assertFalse(client.getPopupBlockSettingNativeCallback());
        assertTrue(client.getMobileBrowserSettingNativeCallback());
        // "OFF" and "LOW" both come back as 2, while the boolean settings come back as written.
        assertEquals(2, client.getFlashModeSettingNativeCallback());
        assertEquals(2, client.getFlashQualitySettingNativeCallback());
        assertTrue(client.getDNTSettingNativeCallback());
        assertEquals("http://search.example/?q={keywords}", client.getSearchEngineNativeCallback());
    }

    @Test
    public void unknownFlashValuesFallBackToTheSecondEntry() {
        // Values outside the known choices both come back as 1.
        prefs().edit().putString("flash_mode", "SOMETIMES").putString("flash_quality", "ULTRA").commit();

        BrowserClient client = host.newClient();

        assertEquals(1, client.getFlashModeSettingNativeCallback());
        assertEquals(1, client.getFlashQualitySettingNativeCallback());
    }

    @Test
    public void dataSavingsModeDecidesImageCompression() {
        prefs().edit().putString("settings_data_savings_mode", "CUSTOMIZE")
                .putBoolean("enable_image_compression", false).commit();
        BrowserClient custom = host.newClient();
        // Under CUSTOMIZE the stored switch decides: false gives compression disabled and occasion
        // 0.
        assertFalse(custom.getEnableImgCompressionNativeCallback());
        assertEquals(0, custom.getImgCompressionOccasionNativeCallback());

        // The compression switch is still stored as false, yet OPTIMIZE enables compression with
        // occasion 3.
        prefs().edit().putString("settings_data_savings_mode", "OPTIMIZE").commit();
        BrowserClient optimize = host.newClient();
        assertTrue(optimize.getEnableImgCompressionNativeCallback());
        assertEquals(3, optimize.getImgCompressionOccasionNativeCallback());

        // With no mode stored, compression is on, with occasion 2 and level 30.
        prefs().edit().remove("settings_data_savings_mode").commit();
        BrowserClient standard = host.newClient();
        assertTrue(standard.getEnableImgCompressionNativeCallback());
        assertEquals(2, standard.getImgCompressionOccasionNativeCallback());
        assertEquals(30, standard.getImgCompressionLevelNativeCallback());
    }
}
