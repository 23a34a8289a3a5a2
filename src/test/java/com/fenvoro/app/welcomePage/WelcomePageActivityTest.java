/*
 * Drives the welcome activity through its pages by clicking each page's button and idling the main
 * looper so that each page change takes effect. It finds the second and third pages by the tags
 * the pager adapter sets from their class names, then checks that the last page's button leaves
 * the pager on page 2 and finishes the activity.
 */
package com.fenvoro.app.welcomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvoro.puffin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The first-run welcome pager is shown once and leads through its three pages. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {
    @Test
    public void welcomeIsShownOnceAndGetStartedOnTheLastPageCloses() throws Exception {
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_page_viewpager);

        // Once the activity is set up, it no longer reports that the welcome should be shown.
        assertFalse(WelcomePageActivity.shouldShowWelcomePage(welcome));
        welcome.findViewById(R.id.welcome_page_1_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        // Back on the second page must not finish the activity.
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());

        // The second page's demonstration runs on a timer; its end offers the next page.
        View second = pager.findViewWithTag(WelcomePageView2.class.getSimpleName());
        second.findViewById(R.id.welcome_page_2_start).performClick();
        // Real time passes here before the looper is idled again.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        second.findViewById(R.id.welcome_page_2_button).performClick();
        ShadowLooper.idleMainLooper();
        pager.findViewWithTag(WelcomePageView3.class.getSimpleName())
                .findViewById(R.id.welcome_page_3_button_getstarted).performClick();

        assertEquals(2, pager.getCurrentItem());
        assertTrue(welcome.isFinishing());
    }
}
