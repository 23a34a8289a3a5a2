package unnamed;

/**
 * What the connection status view shows: nothing (idle or connected), connecting, reconnecting,
 * a connection error or a slow network.
 */
public enum StatusViewState {
    PuffinStatusViewStateIdle,
    PuffinStatusViewStateConnecting,
    PuffinStatusViewStateReconnecting,
    PuffinStatusViewStateConnected,
    PuffinStatusViewStateConnectError,
    PuffinStatusViewStateNetworkSlow
}
