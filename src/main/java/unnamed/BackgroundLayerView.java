package unnamed;

import android.graphics.Rect;

import com.fenvoro.lemon_java.TextControl;

/**
 * A layer of a frame container that holds HTML child views: the container's BrowserFrameView and
 * its RenderLayerViews. BrowserFrameContainerView walks its children of this type to hit-test
 * text controls, to refresh or invalidate the backgrounds its children's renderers draw, and to
 * find the largest child (the candidate for video theater mode).
 */
public interface BackgroundLayerView {

    /**
     * The largest embedded object among this layer's HTML children with its area; the view is
     * null and the area 0 when there is none.
     */
    ViewArea getLargestChildArea();

    /**
     * The topmost text control at the point (page units), or null.
     */
    TextControl hitTestTextControl(int x, int y, boolean flag);

    /**
     * The frame content in rect (pixels at zoom) changed, so the children it covers redraw their
     * backgrounds there.
     */
    void invalidateRect(Rect rect, float zoom);

    /**
     * Every child redraws its background.
     */
    void resetBackground();
}
