package unnamed;

import android.view.View;

import com.fenvoro.app.TabBarView;

/**
 * The tab bar's forward button: the current tab goes forward a page. Ignored until the bar is enabled.
 */
public class TabBarForwardClickListener implements View.OnClickListener {
    private final TabBarView bar;

    public TabBarForwardClickListener(TabBarView bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        BrowserControlListener listener = TabBarView.getBrowserControl(bar);
        if (TabBarView.isTabBarEnabled(bar) && listener != null) {
            listener.goForward();
        }
    }
}
