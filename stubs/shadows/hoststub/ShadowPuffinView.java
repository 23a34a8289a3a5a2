/*
 * Host stand-in for the native side of PuffinView (the maker's library cannot be had; nothing
 * renders pages here). A Robolectric shadow: navigating to a URL reports the navigation back
 * through the page callbacks the engine would call, so that tabs and history see it: loading
 * starts, the page's URL is set, loading ends. Stepping to an entry of the page's history loads
 * that entry the same way.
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

    @Implementation
    protected void b(String url) {
        view.onBrowserPageDidChangeLoadingStateNativeCallback(true);
        view.onBrowserPageDidSetUrlNativeCallback(url, 0);
        view.onBrowserPageDidChangeLoadingStateNativeCallback(false);
    }

    @Implementation
    protected void nui(String title, String url, int index) {
        b(url);
    }
}
