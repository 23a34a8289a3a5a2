package unnamed;

import com.fenvoro.lemon_java.RepProxy;

/**
 * Receives the response of a request sent through a RepProxy: its start, each chunk of data and
 * its end with a status code.
 */
public interface RepProxyListener {
    void onBeginResponse(RepProxy proxy, int requestId);

    void onReceiveResponse(RepProxy proxy, int requestId, byte[] data);

    void onEndResponse(RepProxy proxy, int requestId, int status);
}
