package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;

/**
 * The first step of a frame's zoom animation. The zoom moves linearly in time: the committed zoom
 * (which stays put until the animation ends) plus the step per millisecond times the time since
 * the start.
 */
public class ZoomStartRunnable implements Runnable {
    private final BrowserFrameView frame;

    public ZoomStartRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - BrowserFrameView.getZoomStartTime(frame);
        BrowserFrameView.stepZoomAnimation(frame,
                frame.zoomFactor + BrowserFrameView.getZoomStep(frame) * elapsed);
    }
}
