package unnamed;

/**
 * The connection to the cloud as views that show it follow it.
 */
public interface ConnectionStateListener {
    void onConnectionProgress(float progress);

    void onConnected();

    void onConnectionFailed();

    void onDisconnected();

    void onReconnecting();
}
