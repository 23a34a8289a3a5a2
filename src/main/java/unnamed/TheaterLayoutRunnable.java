package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.TheaterBackgroundView;

/**
 * Posted after theater mode was fitted again: the dimmed background is drawn again around the new
 * theater rect. Nothing happens once theater mode has ended.
 */
public class TheaterLayoutRunnable implements Runnable {
    private final BrowserFrameView frame;

    public TheaterLayoutRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        TheaterBackgroundView background = BrowserFrameView.getTheaterBackground(frame);
        if (background != null) {
            background.invalidate();
        }
    }
}
