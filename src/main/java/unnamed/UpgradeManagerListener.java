package unnamed;

import com.fenvoro.puffin.UpgradeActivity;

/**
 * The upgrade screen's list follows the store's catalog and purchases.
 */
public class UpgradeManagerListener implements UpdateManager.Listener {
    private final UpgradeActivity activity;

    public UpgradeManagerListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdated() {
        UpgradeActivity.refreshList(activity);
    }
}
