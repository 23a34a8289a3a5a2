package unnamed;

import android.graphics.Rect;

import com.fenvoro.lemon_java.TextControl;

/**
 * The render layer a SeparatedView shows (RenderLayerView). The separated view asks it to render
 * layer content into its native bitmap; the other methods are the layer's operations on its HTML
 * children.
 */
public interface SeparatedViewClient {

    /**
     * Renders the layer content in rect (unscaled, relative to the layer's viewport) into
     * targetRect (pixels) of the native bitmap whose handle is id.
     */
    void requestRender(int id, Rect rect, Rect targetRect);

    void updateVisibleRect(Rect rect, float scale);

    void refreshChildBackgrounds();

    TextControl findTextControlAt(int x, int y, boolean flag);

    HtmlViewSummary getHtmlViewSummary();
}
