/*
 * First-run welcome screen built on a view pager of welcome pages, with a different adapter on
 * large screens. onCreate clears the show-again flag, so the screen appears once even if it is
 * left early. A presenter is created last and follows the activity's resume and pause. The
 * presenter and pages call back through showSecondPageAnimation and goToNextPage, and back presses
 * are swallowed.
 */
package com.fenvoro.app.welcomePage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.fenvoro.puffin.R;

import unnamed.LargeScreenWelcomePagerAdapter;
import unnamed.WelcomePageChangeListener;
import unnamed.WelcomePageListener;
import unnamed.WelcomePagePresenter;
import unnamed.WelcomePagePresenterListener;
import unnamed.WelcomePagerAdapter;

public class WelcomePageActivity extends Activity implements WelcomePageListener, WelcomePagePresenterListener {
    private ViewPager viewPager;
    private WelcomePagePresenter presenter;

    public static boolean shouldShowWelcomePage(Activity activity) {
        // Defaults to true, so a fresh install shows the welcome screen.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("WelcomePageActivity.KEY_SHOULD_SHOW_WELCOME_PAGE", true);
    }

    public static void setShouldShowWelcomePage(Context context, boolean shouldShow) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("WelcomePageActivity.KEY_SHOULD_SHOW_WELCOME_PAGE", shouldShow).apply();
    }

    public boolean isLargeScreen() {
        // The mask keeps only the screen-size bits, so LARGE and XLARGE both count as large;
        // smaller screens are locked to portrait below.
        return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setShouldShowWelcomePage(this, false);
        if (!isLargeScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.welcome_page_view);
        viewPager = (ViewPager) this.findViewById(R.id.welcome_page_viewpager);
        WelcomePagerAdapter adapter;
        if (isLargeScreen())
            adapter = new LargeScreenWelcomePagerAdapter(this);
        else
            adapter = new WelcomePagerAdapter(this);
        // Keeps one page on each side of the current one instantiated, which is the minimum
        // ViewPager allows.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new WelcomePageChangeListener(this));
        presenter = new WelcomePagePresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    public void showSecondPageAnimation() {
        // Finds the second page by a tag equal to its class's simple name; nothing happens when no
        // such view exists.
        View v = viewPager.findViewWithTag(WelcomePageView2.class.getSimpleName());
        if (v != null) {
            ((WelcomePageView2) v).showLoadingAnimation();
        }
    }

    @Override
    public void goToNextPage() {
        int pageNum = viewPager.getCurrentItem();
        // Stops at the last page: with 3 pages, index 2 is left as is, while index 1 moves to 2
        // with a smooth scroll.
        if (pageNum < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(pageNum + 1, true);
        }
    }

    /**
     * Doesn't call super, so the back key does not finish this activity.
     */
    @Override
    public void onBackPressed() {
    }

}
