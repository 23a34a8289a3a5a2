package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;

/**
 * The next step of a frame's auto scroll, posted 50 ms after the previous one.
 */
public class AutoScrollRunnable implements Runnable {
    private final BrowserFrameView frame;

    public AutoScrollRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        BrowserFrameView.runAutoScrollStep(frame);
    }
}
