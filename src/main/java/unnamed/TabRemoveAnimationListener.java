package unnamed;

import android.view.animation.Animation;

import com.fenvoro.app.TabBarItemView;
import com.fenvoro.app.TabBarView;

/**
 * When a closed tab has slid out of the tab bar, its view is taken out, the other tabs close the
 * gap and the tab that became current is selected. This runs posted, not inside the animation
 * callback, where removing the animated view is not safe.
 */
public class TabRemoveAnimationListener implements Animation.AnimationListener {
    private final TabBarView bar;
    private final int activeTabId;
    private final TabBarItemView view;

    public TabRemoveAnimationListener(TabBarView bar, int activeTabId, TabBarItemView view) {
        this.bar = bar;
        this.activeTabId = activeTabId;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        TabBarView.getTabBarHandler(bar).post(new Runnable() {
            @Override
            public void run() {
                TabBarView.getTabContainer(bar).removeView(view);
                TabBarView.relayoutTabs(bar);
                TabBarView.selectTabAt(bar, activeTabId);
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
