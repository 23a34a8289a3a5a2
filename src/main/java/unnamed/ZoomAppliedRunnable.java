package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;

/**
 * Posted after a frame applied a new scale at once: on the next loop pass, with the new size laid
 * out, the children's clips and the tile viewport are brought up to date.
 */
public class ZoomAppliedRunnable implements Runnable {
    private final BrowserFrameView frame;

    public ZoomAppliedRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.updateChildViewports();
    }
}
