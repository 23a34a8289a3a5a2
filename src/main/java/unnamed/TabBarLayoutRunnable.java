package unnamed;

import com.fenvoro.app.TabBarView;
import com.fenvoro.puffin.TabManager;

/**
 * After the tab bar changed size: the tabs are placed again and the current one is scrolled into
 * view.
 */
public class TabBarLayoutRunnable implements Runnable {
    private final TabBarView bar;

    public TabBarLayoutRunnable(TabBarView bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        TabBarView.relayoutTabs(bar);
        TabBarView.scrollTabIntoView(bar, TabManager.get().getActivePosition());
    }
}
