package unnamed;

/**
 * Connection and progress events that BrowserClient fires at its connection listeners. Listeners
 * override the events they follow; the others do nothing.
 */
public interface ProgressListener {
    default void onConnected() {
    }

    /** 0 idle, 1 connecting, 2 connected. */
    default void onConnectionStateChanged(int state) {
    }

    default void onConnectionError(int error) {
    }

    default void onProgressChanged(float progress) {
    }

    default void onFlashSettingChanged() {
    }

    default void onHeartbeatLost() {
    }

    default void onHeartbeatRecovered() {
    }

    // Events of the same family that listeners declare beside those above.

    default void onConnecting() {
    }

    default void onConnectProgress(float factor) {
    }

    default void onConnectionFailed(int code) {
    }

    default void onDisconnected(int code) {
    }

    default void onPaused() {
    }

    default void onResumed() {
    }

    default void onProgressStarted() {
    }

    default void onProgressPaused() {
    }

    default void onProgressFinished() {
    }

    default void onProgressReset() {
    }

    default void onContentLengthChanged(int contentLength) {
    }

    default void onProgressChanged(int newProgress) {
    }

    default void onProgressStopped() {
    }

    default void onRefresh() {
    }
}
