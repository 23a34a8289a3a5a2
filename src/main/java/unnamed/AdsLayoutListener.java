package unnamed;

import android.view.ViewTreeObserver;

import com.fenvoro.app.AdsView;

/**
 * Runs once, on the ads view's first layout after a reset: loads an ad for the new size.
 */
public class AdsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final AdsView view;

    public AdsLayoutListener(AdsView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        AdsView.callRefreshAd(view);
    }
}
