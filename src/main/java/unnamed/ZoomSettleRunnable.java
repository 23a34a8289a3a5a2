package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.BrowserFrameContainerView;

/**
 * Posted 500 ms after a frame's zoom animation ended: the viewport the frame settled on, after
 * the last scroll adjustments, is sent, and the render layers are laid out for it.
 */
public class ZoomSettleRunnable implements Runnable {
    private final BrowserFrameView frame;

    public ZoomSettleRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        BrowserFrameView.sendCurrentViewport(frame);
        BrowserFrameContainerView container = BrowserFrameView.getContainerView(frame);
        if (container != null) {
            container.relayoutRenderLayers();
        }
    }
}
