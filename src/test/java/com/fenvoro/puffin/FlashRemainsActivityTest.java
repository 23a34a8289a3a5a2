/*
 * Sets the Flash trial state in the static fields of BrowserClient, opens the trial dialog and
 * checks what it shows and what it hands back. With seven days left, the dialog must state the end
 * date, fill half its progress bar and disable promo-code entry because a referral was used.
 * Choosing to extend the trial must return the promotion page as the result action. The remember
 * checkbox must clear the preference that would show the prompt again.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystem;

/** The Flash trial dialog shows the days left and hands back the promotion page. */
@RunWith(RobolectricTestRunner.class)
public class FlashRemainsActivityTest {
    /**
     * These fields are static and outlive each test, so they are reset here to keep the trial
     * state from leaking into other tests.
     */
    @After
    public void noTrial() {
        BrowserClient.sFlashExpiredDate = null;
        BrowserClient.sFlashExpiredTimeStamp = 0;
        BrowserClient.sReferralUsed = false;
    }

    @Test
    public void halfTheTrialLeftAndExtendingReturnsThePromotionPage() {
        LemonActivity main = BrowserHost.start();
        // The trial state as the engine reports it.
        BrowserClient.sFlashExpiredDate = "2031-05-01";
        // Seven days ahead of the clock that Robolectric reports.
        BrowserClient.sFlashExpiredTimeStamp = ShadowSystem.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        BrowserClient.sReferralUsed = true;
        ActivityController<FlashRemainsActivity> controller = Robolectric.buildActivity(FlashRemainsActivity.class).setup();
        FlashRemainsActivity dialog = controller.get();

        ((CheckBox) dialog.findViewById(R.id.flash_remains_prompt_remember)).setChecked(true);
        // Extending the trial sets the dialog's result intent that is read below.
        dialog.findViewById(R.id.extend_trial).performClick();
        // The preference is asserted only after this pause, the lifecycle step in which the test
        // expects the remembered choice to be saved.
        controller.pause();

        assertEquals("Your Flash trial ends on 2031-05-01.", ((TextView) dialog.findViewById(R.id.flash_remain_days_text)).getText().toString());
        // Seven days left must fill half the bar.
        assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.flash_remain_days_progress)).getProgress());
        // Because the referral is already used, promo-code entry is disabled.
        assertFalse(dialog.findViewById(R.id.enter_promo_code).isEnabled());
        assertEquals("http://www.browser-vendor.example/promo/extend_flash_trial/", shadowOf(dialog).getResultIntent().getAction());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("show_flash_remains_prompt", true));
    }
}
