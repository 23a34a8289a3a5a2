package unnamed;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * Told when the suggested-upgrade popup closes: the client lets go of it and browsing goes on.
 */
public class UpgradeChangeListener implements PopupChangeListener {
    private final BrowserClient client;

    public UpgradeChangeListener(BrowserClient client, String version) {
        this.client = client;
    }

    @Override
    public void onPopupClosed() {
        client.upgradePopup = null;
    }
}
