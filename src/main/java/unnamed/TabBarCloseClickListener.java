package unnamed;

import android.view.View;

import com.fenvoro.app.TabBarItemView;
import com.fenvoro.app.TabBarView;

/**
 * The close button of a tab in the tab bar: closes that tab.
 */
public class TabBarCloseClickListener implements View.OnClickListener {
    private final TabBarItemView item;

    public TabBarCloseClickListener(TabBarItemView item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        TabBarItemView.getTabBar(item).closeTab(item);
    }
}
