package unnamed;

import android.view.View;

import com.fenvoro.app.SwitchTabListView;
import com.fenvoro.app.TabSwitchView;

/**
 * The tab switcher's next button: scrolls the list down by one tab.
 */
public class TabSwitchRightClickListener implements View.OnClickListener {
    private final TabSwitchView view;

    public TabSwitchRightClickListener(TabSwitchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SwitchTabListView list = TabSwitchView.getTabList(view);
        int position = list.getFirstVisiblePosition() + (1);
        if (position >= 0 && position < list.getCount()) {
            view.setSelectedPosition(position);
        }
    }
}
