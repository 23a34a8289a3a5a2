package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.widget.ZoomButtonsController;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;

/**
 * Listener of PuffinView's zoom buttons. Each press zooms in or out one step (x1.25) around the
 * middle of the visible page, kept between the fit-width zoom and the maximum zoom, and the
 * buttons are re-enabled to match. When the buttons appear their enabled state is brought up to
 * date.
 */
public class ZoomButtonsListener implements ZoomButtonsController.OnZoomListener {
    private static final float ZOOM_STEP = 1.25F;

    private final PuffinView view;

    public ZoomButtonsListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            PuffinView.callUpdateZoomButtons(view);
        }
    }

    @Override
    public void onZoom(boolean zoomIn) {
        BrowserFrameView frameView = PuffinView.getMainFrameView(view);
        if (frameView == null) {
            return;
        }

        float zoom = PuffinView.getCurrentZoom(view);
        zoom = zoomIn ? zoom * ZOOM_STEP : zoom / ZOOM_STEP;
        float maxZoom = PuffinView.getMaxZoom(view);
        float minZoom = view.getMinZoomFactor();
        if (zoom > maxZoom) {
            zoom = maxZoom;
        }
        if (zoom < minZoom) {
            zoom = minZoom;
        }
        PuffinView.setCurrentZoom(view, zoom);

        // The anchor is the middle of the frame, in unscaled content units.
        float frameZoom = frameView.getZoomFactor();
        Point anchor = new Point(
                (int) ((frameView.getScrollX() + frameView.getWidth() / 2) / frameZoom + 0.5),
                (int) ((frameView.getScrollY() + frameView.getHeight() / 2) / frameZoom + 0.5));
        view.mainFrameContainer.userZoomTo(zoom, anchor, new Rect());
        PuffinView.callUpdateZoomButtons(view);
    }
}
