/*
 * Host stand-in for the native side of BrowserFrameView (the maker's library cannot be had). A
 * Robolectric shadow: the scripts a page frame is asked to run (extensions) are kept for tests
 * to read instead of being sent to the engine.
 */
package hoststub;

import com.fenvoro.lemon_java.BrowserFrameView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(BrowserFrameView.class)
public class ShadowBrowserFrameView extends ShadowViewGroup {
    /** For tests: the last script run in a page frame. */
    public static String lastScript;

    @Implementation
    protected void sla(String script) {
        lastScript = script;
    }
}
