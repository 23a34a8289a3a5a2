/*
 * Twelve reasons a connection can fail, for the connection status view to word: the local network
 * or internet, a Wi-Fi sign-in portal, an unsupported version, and the server.
 */
package unnamed;

/**
 * Why the connection failed, as the connection status view words it.
 */
public enum StatusViewError {
    PuffinStatusViewErrorNetworkNotReady,
    PuffinStatusViewErrorInternetNotAvailable,
    PuffinStatusViewErrorNeedWiFiSignin,
    PuffinStatusViewErrorPortalTimeout,
    PuffinStatusViewErrorPortalError,
    PuffinStatusViewErrorNotSupportedVersion,
    PuffinStatusViewErrorServerTimeout,
    PuffinStatusViewErrorServerConnectError,
    PuffinStatusViewErrorServerCertificateError,
    PuffinStatusViewErrorServerInternalError,
    PuffinStatusViewErrorServerProxyError,
    PuffinStatusViewErrorServerBlockedError
}
