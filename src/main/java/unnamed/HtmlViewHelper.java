package unnamed;

import android.graphics.Rect;

import com.fenvoro.lemon_java.TextControl;

import java.util.List;

/**
 * The RenderLayerView side of HtmlViewUtils: the same operations over a render layer's HTML
 * children.
 */
public final class HtmlViewHelper {

    private HtmlViewHelper() {
    }

    /**
     * See HtmlViewUtils.findTextControl; the list is expected topmost first.
     */
    public static TextControl findTextControlAt(int x, int y, boolean flag, List views) {
        return HtmlViewUtils.findTextControl(x, y, flag, views);
    }

    /**
     * The largest embedded object of the list, as in HtmlViewUtils.collectControls.
     */
    public static HtmlViewSummary summarize(List views) {
        ViewArea largest = HtmlViewUtils.collectControls(views);
        return new HtmlViewSummary(largest.view, largest.area);
    }

    /**
     * See HtmlViewUtils.updateFrames.
     */
    public static void updateVisibleRect(List views, Rect rect, float scale) {
        HtmlViewUtils.updateFrames(views, rect, scale);
    }
}
