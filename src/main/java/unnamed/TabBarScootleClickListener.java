package unnamed;

import android.view.View;

import com.fenvoro.app.TabBarView;

/**
 * The tab bar's home button (shown instead of back in the kids' build): the current tab goes to the home page. Ignored until the bar is enabled.
 */
public class TabBarScootleClickListener implements View.OnClickListener {
    private final TabBarView bar;

    public TabBarScootleClickListener(TabBarView bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        BrowserControlListener listener = TabBarView.getBrowserControl(bar);
        if (TabBarView.isTabBarEnabled(bar) && listener != null) {
            listener.goHome();
        }
    }
}
