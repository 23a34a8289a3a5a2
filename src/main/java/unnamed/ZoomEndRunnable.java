package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.BrowserFrameContainerView;

/**
 * Posted when a frame's zoom animation reached its target: the zoom is committed through the
 * container, as at the end of a pinch.
 */
public class ZoomEndRunnable implements Runnable {
    private final BrowserFrameView frame;

    public ZoomEndRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        BrowserFrameContainerView container = BrowserFrameView.getContainerView(frame);
        if (container != null) {
            container.handlePinchUp();
        }
    }
}
