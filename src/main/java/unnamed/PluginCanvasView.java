package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.fenvoro.lemon_java.BrowserFrameView;

/**
 * The renderer of a transparent sub frame: it covers the frame's visible area and draws the
 * parent page beneath it. During a pinch it keeps its pixels and renders nothing until the zoom
 * is applied.
 */
public class PluginCanvasView extends HTMLRenderer {

    public PluginCanvasView(Context context, BrowserFrameView frame, long objectId, float zoom) {
        super(context, frame, objectId, zoom);
    }

    public void onPinchStart() {
        paused = true;
    }

    /**
     * Ends the pinch: the pixels are scaled from oldZoom to zoom and the viewport is rendered at
     * the new zoom.
     */
    public void applyZoomClip(Rect viewport, float zoom, float oldZoom) {
        paused = false;
        rescale(zoom, oldZoom);
        applyClip(viewport, zoom);
    }
}
