package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted when a frame holding the theater view moved: the main frame fits theater mode to the
 * view's new place.
 */
public class TheaterRefreshRunnable implements Runnable {
    private final BrowserFrameView frame;

    public TheaterRefreshRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        PuffinView puffinView = frame.getParentPuffinView();
        if (puffinView != null && puffinView.mainFrameContainer != null) {
            puffinView.mainFrameContainer.getBrowserFrameView().updateTheaterMode();
        }
    }
}
