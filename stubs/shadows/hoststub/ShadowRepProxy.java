/*
 * Host stand-in for the native side of RepProxy (the maker's library relays the request to its
 * server; neither can be had). A Robolectric shadow: the requests handed to the relay are kept in
 * calls, as "name[arguments]" with the sent bytes as text, for tests to read; nothing is answered
 * unless a test calls the response callbacks as the relay would.
 */
package hoststub;

import com.fenvoro.lemon_java.RepProxy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RepProxy.class)
public class ShadowRepProxy {
    /** The relay calls made through this proxy, oldest first. */
    public final List<String> calls = new ArrayList<>();

    private boolean log(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
        return true;
    }

    @Implementation
    protected boolean br(int requestId, String url, String headers, int flags) {
        return log("br", requestId, url, headers, flags);
    }

    @Implementation
    protected boolean sr(int requestId, byte[] data) {
        return log("sr", requestId, new String(data, StandardCharsets.UTF_8));
    }

    @Implementation
    protected boolean er(int requestId, int status) {
        return log("er", requestId, status);
    }
}
