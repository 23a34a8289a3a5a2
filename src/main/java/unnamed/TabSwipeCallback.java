package unnamed;

import com.fenvoro.app.TabSwitchView;

/**
 * What a tab switcher row does with the gestures its SwipeTouchListener recognises: a tap
 * switches to the row's tab (a swipe closes it by itself once it has slid far enough).
 */
public class TabSwipeCallback {
    private final TabSwitchClickListener clickListener;

    public TabSwipeCallback(TabSwitchView.TabSwitchItemView item, TabSwitchView view) {
        this.clickListener = new TabSwitchClickListener(item, view);
    }

    public void onTap() {
        clickListener.onClick(null);
    }
}
