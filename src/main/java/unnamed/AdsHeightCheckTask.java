package unnamed;

import com.fenvoro.app.AdsView;

/**
 * Checks again whether the ad page has reached the banner's height, so it can be shown.
 */
public class AdsHeightCheckTask implements Runnable {
    private final AdsView view;

    public AdsHeightCheckTask(AdsView view) {
        this.view = view;
    }

    @Override
    public void run() {
        AdsView.callCheckContentHeight(view);
    }
}
