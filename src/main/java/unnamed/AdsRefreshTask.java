/*
 * Each run asks the ads view, through AdsView.callRefreshAd, to load a fresh ad.
 */
package unnamed;

import com.fenvoro.app.AdsView;

/**
 * The ads view's refresh tick.
 */
public class AdsRefreshTask implements Runnable {
    private final AdsView view;

    public AdsRefreshTask(AdsView view) {
        this.view = view;
    }

    @Override
    public void run() {
        AdsView.callRefreshAd(view);
    }
}
