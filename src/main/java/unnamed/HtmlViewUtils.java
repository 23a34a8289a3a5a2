package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.fenvoro.lemon_java.BrowserFrameContainerView;
import com.fenvoro.lemon_java.HTMLView;
import com.fenvoro.lemon_java.TextControl;

import java.util.List;

/**
 * Operations over the HTML child views of a frame or a render layer. The lists hold HTMLView
 * objects, as BrowserFrameView.getChildHTMLViews and RenderLayerView.getHtmlViews return them.
 */
public final class HtmlViewUtils {

    private HtmlViewUtils() {
    }

    /**
     * The largest embedded object of the list (a plugin or player view: anything but a text
     * control or a nested frame container) by frame rect area in page units. On ties the earlier
     * view wins. A list without one gives a null view with area 0.
     */
    public static ControlGroup collectControls(List views) {
        HTMLView largest = null;
        int largestArea = 0;
        for (Object item : views) {
            HTMLView view = (HTMLView) item;
            if (view instanceof TextControl || view instanceof BrowserFrameContainerView) {
                continue;
            }
            Rect frameRect = view.getFrameRect();
            int area = frameRect.width() * frameRect.height();
            if (largest == null || area > largestArea) {
                largest = view;
                largestArea = area;
            }
        }
        return new ControlGroup(largest, largestArea);
    }

    /**
     * The first visible text control of the list whose absolute frame rect (page units) contains
     * the point. A nested frame container is searched through its frame view, which passes the
     * flag on. The list is expected topmost first.
     */
    public static TextControl findTextControl(int x, int y, boolean flag, List views) {
        for (Object item : views) {
            HTMLView view = (HTMLView) item;
            if (view instanceof TextControl) {
                if (view.getVisibility() == View.VISIBLE
                        && view.getAbsoluteFrameRect().contains(x, y)) {
                    return (TextControl) view;
                }
            } else if (view instanceof BrowserFrameContainerView) {
                TextControl control = ((BrowserFrameContainerView) view).getBrowserFrameView()
                        .findTextControl(x, y, flag);
                if (control != null) {
                    return control;
                }
            }
        }
        return null;
    }

    /**
     * Gives each view the part of clipRect (pixels at scale, in the parent's content) that lies
     * in its frame, relative to the view's own frame, or an empty rect when they do not overlap.
     */
    public static void updateFrames(List views, Rect clipRect, float scale) {
        for (Object item : views) {
            HTMLView view = (HTMLView) item;
            Rect frameRect = view.getFrameRectAt(scale);
            Rect clip = new Rect(clipRect);
            if (clip.intersect(frameRect)) {
                clip.offset(-frameRect.left, -frameRect.top);
            } else {
                clip.setEmpty();
            }
            view.updateFrame(clip, scale);
        }
    }
}
