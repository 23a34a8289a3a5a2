/*
 * Host stand-in for the native side of DownloadProxy (the maker's library cannot be had). A
 * Robolectric shadow: the request builder answers "", which tells the download code to fetch the
 * URL directly rather than through the engine's proxy.
 */
package hoststub;

import com.fenvoro.lemon_java.DownloadProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DownloadProxy.class)
public class ShadowDownloadProxy {
    @Implementation
    protected String nativeBuildRequestToProxyWithUrl(String url) {
        return "";
    }
}
