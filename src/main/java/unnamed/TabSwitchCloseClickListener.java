/*
 * Closes the tab shown by one switcher row, through the switcher.
 */
package unnamed;

import android.view.View;

import com.fenvoro.app.TabSwitchView;
import com.fenvoro.puffin.TabManager;

/**
 * The close button of a tab switcher row: closes that tab.
 */
public class TabSwitchCloseClickListener implements View.OnClickListener {
    private final TabSwitchView.TabSwitchItemView item;
    private final TabSwitchView view;

    public TabSwitchCloseClickListener(TabSwitchView.TabSwitchItemView item, TabSwitchView view) {
        this.item = item;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The position is read when the click happens, so the tab closed is the one the row holds
        // then. An item whose position is -1 is ignored.
        int index = TabSwitchView.TabSwitchItemView.getTabOf(item).mPosition;
        if (index != -1) {
            view.closeTab(index);
        }
    }
}
