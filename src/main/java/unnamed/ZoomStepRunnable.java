package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;

/**
 * A later step of a frame's zoom animation, at the same linear-in-time zoom as ZoomStartRunnable.
 * Each step moves at least one 16 ms frame beyond the zoom shown, so the animation ends even when
 * steps follow each other faster than the clock advances.
 */
public class ZoomStepRunnable implements Runnable {
    private static final int FRAME_MILLIS = 16;
    private final BrowserFrameView frame;

    public ZoomStepRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        float step = BrowserFrameView.getZoomStep(frame);
        long elapsed = System.currentTimeMillis() - BrowserFrameView.getZoomStartTime(frame);
        float timed = frame.zoomFactor + step * elapsed;
        float minimum = frame.animationZoomFactor + step * FRAME_MILLIS;
        BrowserFrameView.stepZoomAnimation(frame,
                step > 0 ? Math.max(timed, minimum) : Math.min(timed, minimum));
    }
}
