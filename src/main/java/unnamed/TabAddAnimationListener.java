package unnamed;

import android.view.animation.Animation;

import com.fenvoro.app.TabBarView;
import com.fenvoro.puffin.TabManager;

/**
 * When a new tab has slid into the tab bar, the current tab is scrolled into view.
 */
public class TabAddAnimationListener implements Animation.AnimationListener {
    private final TabBarView bar;

    public TabAddAnimationListener(TabBarView bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        TabBarView.scrollTabIntoView(bar, TabManager.get().getActivePosition());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
