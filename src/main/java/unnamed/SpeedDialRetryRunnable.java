package unnamed;

import com.fenvoro.puffin.LemonActivity;
import com.fenvoro.puffin.TabManager;

/**
 * Shows the speed-dial page again once the tool bar has been laid out, if the active tab is
 * still on it (a link opened meanwhile hides it).
 */
public class SpeedDialRetryRunnable implements Runnable {
    private final LemonActivity activity;

    public SpeedDialRetryRunnable(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TabManager tabs = TabManager.get();
        if ("about:speeddial".equalsIgnoreCase(tabs.getUrl(tabs.getActivePosition()))) {
            LemonActivity.showSpeedDial(activity);
        }
    }
}
