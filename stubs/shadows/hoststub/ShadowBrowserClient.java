/*
 * Host stand-in for the native side of BrowserClient (the maker's library cannot be had). A
 * Robolectric shadow: opening the session, or reconnecting, leads the connection through the
 * connecting (1) and connected (2) states and reports the client connected, as the engine does;
 * opening a page takes the page view that waits for it; the status query reports that state (a
 * test may make the connection drop), the session id is the one the session was opened with, and
 * the list queries answer empty lists (a test may hand in the local-page white list, the search
 * terms, the server details and web apps the server sends, and the network speeds the engine
 * measures); the session counts as active while connected. The licence check always refuses: once
 * connected it reports licenseCheckFailedNativeCallback (not in KDDI mode), and nothing makes it
 * pass. Reconnections, download targets, clipboard text, locations and proxy credentials handed
 * to the engine, page reloads, the commands that clear its session pages and disk cache, session
 * refreshes, and the account sign-in and sync commands are kept in calls, as "name[arguments]",
 * for tests to read.
 */
package hoststub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenvoro.lemon_java.BrowserClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private String[] searchTerms = new String[0];
    /** The engine calls made by the client, oldest first. */
    public final List<String> calls = new ArrayList<>();

    /** For tests: the hosts the engine lists for local pages, as a server would send them. */
    public void setLoadedWhitelist(String... hosts) {
        loadedWhitelist = hosts;
    }

    @Implementation
    protected void a(String sessionId, Activity activity, boolean enablePage) {
        this.sessionId = sessionId;
        connect();
    }

    /** For tests: the search terms the engine lists, as a server would send them. */
    public void setSearchTerms(String... terms) {
        searchTerms = terms;
    }

    private void log(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }

    /** Opening a page: the engine takes the page view that waits for it, as it asks for it. */
    @Implementation
    protected void a(String url, int left, int top, int width, int height, boolean newSession) {
        ReflectionHelpers.callInstanceMethod(BrowserClient.class, client, "createBrowserPageNativeCallback");
    }

    @Implementation
    protected void rc() {
        log("rc");
        connect();
    }

    @Implementation
    protected boolean sc(String downloadId, String target) {
        log("sc", downloadId, target);
        return false;
    }

    @Implementation
    protected void w(String text) {
        log("w", text);
    }

    @Implementation
    protected void sp(double latitude, double longitude, double altitude, double accuracy, double bearing,
            double speed, long time) {
        log("sp", latitude, longitude);
    }

    @Implementation
    protected void scd(String key, String value) {
        log("scd", key, value);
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

    /** For tests: the engine loses its connection, as when the network goes away. */
    public void loseConnection() {
        setState(BrowserClient.STATE_IDLE);
        call("onLostConnectionNativeCallback");
    }

    private void setState(int newState) {
        state = newState;
        call("onConnectionStateChangedNativeCallback", ClassParameter.from(int.class, newState));
    }

    private void call(String method, ClassParameter<?>... parameters) {
        ReflectionHelpers.callInstanceMethod(BrowserClient.class, client, method, parameters);
    }

    @Implementation
    protected void orc() {
        log("orc");
    }

    @Implementation
    protected int gcs() {
        return state;
    }

    @Implementation
    protected String n() {
        return sessionId;
    }

    private final Map<String, String[]> details = new HashMap<>();
    private String[] apps = new String[0];

    /** For tests: the server details of one type (e.g. "push_ad_bookmark"), as a server would send them. */
    public void setDetails(String detailType, String... values) {
        details.put(detailType, values);
    }

    /** For tests: the web apps the server offers, one tab-separated entry each. */
    public void setApps(String... entries) {
        apps = entries;
    }

    @Implementation
    protected String[] qpd(String detailType) {
        return details.getOrDefault(detailType, new String[0]);
    }

    @Implementation
    protected String[] qac() {
        return new String[0];
    }

    @Implementation
    protected boolean s() {
        return state == BrowserClient.STATE_READY;
    }

    @Implementation
    protected void siga(String name, String password) {
        log("siga", name, password);
    }

    @Implementation
    protected void sswc() {
        log("sswc");
    }

    @Implementation
    protected void sc() {
        log("sc");
    }

    @Implementation
    protected void u() {
        log("u");
    }

    @Implementation
    protected String[] qlwl() {
        return loadedWhitelist;
    }

    @Implementation
    protected String[] qpapp() {
        return apps;
    }

    @Implementation
    protected String[] qst() {
        return searchTerms;
    }

    @Implementation
    protected void csp() {
        log("csp");
    }

    @Implementation
    protected void cd2ct() {
        log("cd2ct");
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
