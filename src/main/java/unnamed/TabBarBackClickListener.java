package unnamed;

import android.view.View;

import com.fenvoro.app.TabBarView;

/**
 * The tab bar's back button: the current tab goes back a page. Ignored until the bar is enabled.
 */
public class TabBarBackClickListener implements View.OnClickListener {
    private final TabBarView bar;

    public TabBarBackClickListener(TabBarView bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        BrowserControlListener listener = TabBarView.getBrowserControl(bar);
        if (TabBarView.isTabBarEnabled(bar) && listener != null) {
            listener.goBack();
        }
    }
}
