/*
 * Host stand-in for the native side of BrowserFrameView (the maker's library cannot be had; no
 * page runs scripts here). A Robolectric shadow: the scripts handed to the engine to run in the
 * frame are noted, in order, for tests to read.
 */
package hoststub;

import com.fenvoro.lemon_java.BrowserFrameView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(BrowserFrameView.class)
public class ShadowBrowserFrameView extends ShadowViewGroup {
    /** For tests: the scripts the engine was asked to run in this frame. */
    public final List<String> scripts = new ArrayList<String>();

    @Implementation
    protected void sla(String script) {
        scripts.add(script);
    }
}
