package unnamed;

import com.fenvoro.lemon_java.SyncChromeDeviceInfo;

/**
 * Results of signing in to an account and of syncing tabs with it; the settings panel follows
 * them while it is open.
 */
public interface SyncListener {
    /** result is one of BrowserClient.SIGN_IN_*. */
    void onSignInResult(String username, int result);

    void onSyncStarted();

    void onSyncDevicesLoaded(SyncChromeDeviceInfo[] deviceInfos);

    void onSyncError();

    void onSyncFinished();
}
