package unnamed;

import android.view.View;

import com.fenvoro.app.TabSwitchView;

/**
 * The tab switcher's new-tab button: opens a new tab at the end, with the new-tab page.
 */
public class TabSwitchNextClickListener implements View.OnClickListener {
    private final TabSwitchView view;

    public TabSwitchNextClickListener(TabSwitchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        BrowserControlListener listener = TabSwitchView.getBrowserControl(view);
        if (listener != null) {
            listener.openTab(-1, null, -1);
        }
    }
}
