package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvoro.app.welcomePage.WelcomePageActivity;

/**
 * The welcome pages on a large screen, which is not held in portrait: each page keeps a phone's
 * width (at most 600dp) in the middle of the screen instead of stretching across it.
 */
public class LargeScreenWelcomePagerAdapter extends WelcomePagerAdapter {
    private static final int MAX_PAGE_WIDTH_DP = 600;

    public LargeScreenWelcomePagerAdapter(WelcomePageActivity activity) {
        super(activity);
    }

    @Override
    protected View createPage(int position) {
        View page = super.createPage(position);
        FrameLayout frame = new FrameLayout(activity);
        int width = Math.min((int) (MAX_PAGE_WIDTH_DP * activity.getResources().getDisplayMetrics().density),
                activity.getResources().getDisplayMetrics().widthPixels);
        frame.addView(page, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_HORIZONTAL));
        return frame;
    }
}
