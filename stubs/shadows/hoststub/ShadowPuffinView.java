/*
 * Host stand-in for the native side of PuffinView (the maker's library cannot be had; nothing
 * renders pages here). A Robolectric shadow: navigating to a URL reports the navigation back
 * through the page callbacks the engine would call, so that tabs and history see it: loading
 * starts, the page's URL is set, loading ends. Stepping to an entry of the page's history loads
 * that entry the same way. The page's answers to the engine (dialog results, choices, uploads,
 * mouse, keys, text, clipboard, printing, find-in-page requests) are kept in calls, as
 * "name[arguments]", for tests to read; printing answers the page count a test sets.
 */
package hoststub;

import com.fenvoro.lemon_java.PuffinView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(PuffinView.class)
public class ShadowPuffinView extends ShadowViewGroup {
    @RealObject
    private PuffinView view;

    @Implementation
    protected void ah(String query, boolean findForward, boolean findNext) {
        log("ah", query, findForward, findNext);
    }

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

    /** The engine calls made by this page, oldest first. */
    public final List<String> calls = new ArrayList<>();
    /** For tests: how many pages the engine lays the page out in for printing. */
    public int printPageCount;

    private void log(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }

    @Implementation
    protected void v(boolean result, String value) {
        log("v", result, value);
    }

    @Implementation
    protected void w(int[] indices) {
        log("w", indices);
    }

    @Implementation
    protected void uf(boolean valid, String path) {
        log("uf", valid, path);
    }

    @Implementation
    protected void lce(int screenX, int screenY, int docX, int docY, boolean doubleClick) {
        log("lce", screenX, screenY, doubleClick);
    }

    @Implementation
    protected void mo(int screenX, int screenY, int docX, int docY) {
        log("mo", screenX, screenY);
    }

    @Implementation
    protected void ak(String label) {
        log("ak", label);
    }

    @Implementation
    protected void al(String label) {
        log("al", label);
    }

    @Implementation
    protected boolean aj(long id, String value) {
        log("aj", value);
        return false;
    }

    @Implementation
    protected void ac() {
        log("ac");
    }

    @Implementation
    protected void prp(int count, int[] page, int[] margins, float scale, int colorMode) {
        log("prp", page, margins);
    }

    @Implementation
    protected int pcrd() {
        return printPageCount;
    }

    @Implementation
    protected boolean pw(int pageIndex, OutputStream out) {
        log("pw", pageIndex);
        return true;
    }
}
