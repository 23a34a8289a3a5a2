package unnamed;

import com.fenvoro.app.TabSwitchView;

/**
 * The tab switcher's next button: scrolls the list down by one tab.
 */
public class TabSwitchRightClickListener extends TabSwitchLeftClickListener {
    public TabSwitchRightClickListener(TabSwitchView view) {
        super(view, 1);
    }
}
