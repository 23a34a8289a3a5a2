/*
 * Seeds the stored first-launch time and last-ask time, starts the browser, and waits for its
 * rating check thread before looking at the newest dialog. A user of four days with no earlier ask
 * gets the rate-us prompt, and its positive button opens the store page. One day of use, or an ask
 * three days ago, gives no dialog. The send-love dialog from the menu opens the same store page.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rate-us prompt at the first connection and the send-love prompt of the menu. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptsTest {
    /**
     * Four days back, for example, is 4 * 86,400,000 = 345,600,000 ms before now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Starts the browser as first launched daysAgo days ago, and waits for the rating check. */
    private static LemonActivity startInstalled(long daysAgo, long lastAsked) throws InterruptedException {
        // The date is written as English text in UTC with this pattern, so the stored value
        // doesn't depend on the test machine's locale or time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        prefs().edit().putString("first_launch_time", format.format(new Date(System.currentTimeMillis() - daysAgo * DAY)))
                .putLong("rate_last_ask_user_time", lastAsked).commit();
        LemonActivity main = BrowserHost.start();
        // The rating check runs on a thread named CheckRate; joining each such thread for up to
        // five seconds lets it finish before the looper is idled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CheckRate")) {
                thread.join(5000);
            }
        }
        // Idling then runs what the check posted to the main thread, such as showing the dialog.
        BrowserHost.idle();
        return main;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String marketPageOpenedBy(LemonActivity main, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        BrowserHost.idle();
        // The dialog button starts an activity; the shadow hands back its intent, whose data is
        // the store URI.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void usedForThreeDaysTheUserIsAskedToRateInTheStore() throws Exception {
        LemonActivity main = startInstalled(4, 0);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.rate_us_msg), shadowOf(prompt).getMessage().toString());
        // Showing the prompt stores a non-zero last-ask time for later checks to compare against.
        assertTrue(prefs().getLong("rate_last_ask_user_time", 0) != 0);
        assertEquals("market://details?id=com.fenvoro.puffin", marketPageOpenedBy(main, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void noPromptForANewInstallNorWithinAWeekOfTheLastOne() throws Exception {
        startInstalled(1, 0);
        assertNull(ShadowDialog.getLatestDialog());

        // Thirty days of use is well past the four days that prompted above, so only the ask three
        // days ago keeps the dialog away.
        startInstalled(30, System.currentTimeMillis() - 3 * DAY);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendLoveReviewOpensTheStorePage() throws Exception {
        // At zero days no rate-us prompt appears, so the latest dialog below is the send-love one.
        LemonActivity main = startInstalled(0, 0);

        main.showSendLoveDialog();

        assertEquals("market://details?id=com.fenvoro.puffin", marketPageOpenedBy(main, AlertDialog.BUTTON_POSITIVE));
    }
}
