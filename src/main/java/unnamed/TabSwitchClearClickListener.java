package unnamed;

import android.view.View;

import com.fenvoro.app.TabSwitchView;
import com.fenvoro.puffin.TabManager;

/**
 * The tab switcher's clear button: closes all tabs, the last first.
 */
public class TabSwitchClearClickListener implements View.OnClickListener {
    private final TabSwitchView view;

    public TabSwitchClearClickListener(TabSwitchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        for (int i = TabManager.get().getTabCount() - 1; i >= 0; i--) {
            view.closeTab(i);
        }
    }
}
