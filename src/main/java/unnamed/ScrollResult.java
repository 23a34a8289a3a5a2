package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;

/**
 * What a frame reports back from a pointer move or scroll step: whether it can still scroll on
 * each axis in the direction of the move, and whether the touch was handled by the page.
 */
public class ScrollResult {
    public final BrowserFrameView frame;
    public boolean canScrollX;
    public boolean canScrollY;
    public boolean handled;

    public ScrollResult(BrowserFrameView frame) {
        this.frame = frame;
    }
}
