package unnamed;

import android.view.View;

import com.fenvoro.app.SwitchTabListView;
import com.fenvoro.app.TabSwitchView;

/**
 * The tab switcher's previous button: scrolls the list up by one tab.
 */
public class TabSwitchLeftClickListener implements View.OnClickListener {
    private final TabSwitchView view;

    public TabSwitchLeftClickListener(TabSwitchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SwitchTabListView list = TabSwitchView.getTabList(view);
        int position = list.getFirstVisiblePosition() + (-1);
        if (position >= 0 && position < list.getCount()) {
            view.setSelectedPosition(position);
        }
    }
}
