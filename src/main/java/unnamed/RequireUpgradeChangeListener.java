package unnamed;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * Told when the required-upgrade popup closes. This version may no longer be used, so the
 * browser closes with it.
 */
public class RequireUpgradeChangeListener implements PopupChangeListener {
    private final BrowserClient client;

    public RequireUpgradeChangeListener(BrowserClient client, String version, String url) {
        this.client = client;
    }

    @Override
    public void onPopupClosed() {
        client.upgradePopup = null;
        client.activity.finish();
    }
}
