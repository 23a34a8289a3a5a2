/*
 * Host stand-in for the native side of BrowserClient (the maker's library cannot be had). A
 * Robolectric shadow: opening the session, or reconnecting, leads the connection through the
 * connecting (1) and connected (2) states and reports the client connected, as the engine does;
 * the status query reports that state, the session id is the one the session was opened with,
 * and the list queries answer empty lists (a test may hand in the local-page white list). The
 * licence check always refuses: once connected it reports licenseCheckFailedNativeCallback (not
 * in KDDI mode), and nothing makes it pass. The network speeds the engine measures are handed in
 * by tests.
 */
package hoststub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenvoro.lemon_java.BrowserClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BrowserClient.class)
public class ShadowBrowserClient {
    @RealObject
    private BrowserClient client;

    private int state = BrowserClient.STATE_IDLE;
    private String sessionId;
    private String[] loadedWhitelist = new String[0];

    /** For tests: the hosts the engine lists for local pages, as a server would send them. */
    public void setLoadedWhitelist(String... hosts) {
        loadedWhitelist = hosts;
    }

    @Implementation
    protected void a(String sessionId, Activity activity, boolean enablePage) {
        this.sessionId = sessionId;
        connect();
    }

    @Implementation
    protected void rc() {
        connect();
    }

    private void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setState(BrowserClient.STATE_LOADING);
                setState(BrowserClient.STATE_READY);
                call("onClientDidConnectNativeCallback", ClassParameter.from(int.class, 0));
                call("licenseCheckFailedNativeCallback", ClassParameter.from(boolean.class, false),
                        ClassParameter.from(boolean.class, false));
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        call("onConnectionStateChangedNativeCallback", ClassParameter.from(int.class, newState));
    }

    private void call(String method, ClassParameter<?>... parameters) {
        ReflectionHelpers.callInstanceMethod(BrowserClient.class, client, method, parameters);
    }

    @Implementation
    protected int gcs() {
        return state;
    }

    @Implementation
    protected String n() {
        return sessionId;
    }

    @Implementation
    protected String[] qpd(String detailType) {
        return new String[0];
    }

    @Implementation
    protected String[] qac() {
        return new String[0];
    }

    @Implementation
    protected String[] qlwl() {
        return loadedWhitelist;
    }

    @Implementation
    protected String[] qpapp() {
        return new String[0];
    }

    @Implementation
    protected String[] qst() {
        return new String[0];
    }

    private int userSpeed;
    private int deviceSpeed;

    /** For tests: the two speeds (bytes per second) the engine measures (gus, gds). */
    public void setSpeeds(int user, int device) {
        userSpeed = user;
        deviceSpeed = device;
    }

    @Implementation
    protected int gus() {
        return userSpeed;
    }

    @Implementation
    protected int gds() {
        return deviceSpeed;
    }
}
