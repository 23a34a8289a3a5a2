/*
 * Host stand-in for the native side of PuffinView (the maker's library cannot be had; nothing
 * renders pages here). A Robolectric shadow: navigating to a URL reports the navigation back
 * through the page callbacks the engine would call, so that tabs and history see it: loading
 * starts, the page's URL is set, loading ends. The last find-in-page request sent to the engine
 * is kept for tests to read.
 */
package hoststub;

import com.fenvoro.lemon_java.PuffinView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(PuffinView.class)
public class ShadowPuffinView extends ShadowViewGroup {
    @RealObject
    private PuffinView view;

    /** For tests: the last find-in-page request (query, forward, next) sent to the engine. */
    public static Object[] lastFind;

    @Implementation
    protected void ah(String query, boolean findForward, boolean findNext) {
        lastFind = new Object[] {query, findForward, findNext};
    }

    @Implementation
    protected void b(String url) {
        view.onBrowserPageDidChangeLoadingStateNativeCallback(true);
        view.onBrowserPageDidSetUrlNativeCallback(url, 0);
        view.onBrowserPageDidChangeLoadingStateNativeCallback(false);
    }
}
