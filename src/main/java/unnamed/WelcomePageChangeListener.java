package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.fenvoro.app.welcomePage.WelcomePageActivity;

/**
 * Follows the welcome pager: turning to the second page plays its demonstration.
 */
public class WelcomePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final WelcomePageActivity activity;

    public WelcomePageChangeListener(WelcomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            activity.showSecondPageAnimation();
        }
    }
}
