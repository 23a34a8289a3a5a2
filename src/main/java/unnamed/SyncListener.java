package unnamed;

import com.fenvoro.lemon_java.SyncChromeDeviceInfo;

/**
 * Events of syncing tabs with a signed-in account.
 */
public interface SyncListener {
    void onSignInGoogleAccount(String name, int code);

    void onStartSyncing();

    void onSyncSessionUpdated(SyncChromeDeviceInfo[] devices);

    void onSyncAuthFailed();

    void onSyncServerFailed();
}
