package unnamed;

import android.view.View;

import com.fenvoro.app.SwitchTabListView;
import com.fenvoro.app.TabSwitchView;

/**
 * The tab switcher's previous button: scrolls the list up by one tab.
 */
public class TabSwitchLeftClickListener implements View.OnClickListener {
    private final TabSwitchView view;
    private final int step;

    public TabSwitchLeftClickListener(TabSwitchView view) {
        this(view, -1);
    }

    /** step is how many tabs the list moves by, negative for up. */
    protected TabSwitchLeftClickListener(TabSwitchView view, int step) {
        this.view = view;
        this.step = step;
    }

    @Override
    public void onClick(View v) {
        SwitchTabListView list = TabSwitchView.getTabList(view);
        int position = list.getFirstVisiblePosition() + step;
        if (position >= 0 && position < list.getCount()) {
            view.setSelectedPosition(position);
        }
    }
}
