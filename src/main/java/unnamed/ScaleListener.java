package unnamed;

import android.view.ScaleGestureDetector;

import com.fenvoro.lemon_java.BrowserFrameContainerView;
import com.fenvoro.lemon_java.PuffinView;

/**
 * Pinch zoom of a PuffinView. A pinch starts only while the page is user-scalable and a main
 * frame is shown; each step multiplies the view's zoom by the pinch factor, kept between the
 * fit-width zoom taken at the start and the maximum zoom, and hands it to the frame container
 * (down, move..., up).
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final PuffinView view;
    private BrowserFrameContainerView container;
    private float minZoom;

    /** The second argument is unused; PuffinView passes null. */
    public ScaleListener(PuffinView view, Object unused) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (!PuffinView.isUserScalable(view) || view.mainFrameContainer == null) {
            return false;
        }

        container = view.mainFrameContainer;
        minZoom = view.getMinZoomFactor();
        // The focus is in this view's coordinates; the frame sits below the toolbar.
        container.handlePinchDown((int) detector.getFocusX(),
                (int) detector.getFocusY() - view.getToolBarVisibleHeight());
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float zoom = PuffinView.multiplyCurrentZoom(view, detector.getScaleFactor());
        float maxZoom = PuffinView.getMaxZoom(view);
        if (zoom > maxZoom) {
            zoom = PuffinView.setCurrentZoom(view, maxZoom);
        }
        if (zoom < minZoom) {
            zoom = PuffinView.setCurrentZoom(view, minZoom);
        }
        container.handlePinchMove(zoom);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        container.handlePinchUp();
        container = null;
        PuffinView.setRememberZoom(view, true);
    }
}
