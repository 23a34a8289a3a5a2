package unnamed;

import android.view.View;

import com.fenvoro.app.TabSwitchView;
import com.fenvoro.puffin.TabManager;

/**
 * A tap on a row of the tab switcher switches to that tab and closes the menu.
 */
public class TabSwitchClickListener implements View.OnClickListener {
    private final TabSwitchView.TabSwitchItemView item;
    private final TabSwitchView view;

    public TabSwitchClickListener(TabSwitchView.TabSwitchItemView item, TabSwitchView view) {
        this.item = item;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int index = TabSwitchView.TabSwitchItemView.getTabOf(item).mPosition;
        BrowserControlListener listener = TabSwitchView.getBrowserControl(view);
        if (index != -1 && listener != null) {
            listener.switchToTab(index);
            listener.closeMenu();
        }
    }
}
