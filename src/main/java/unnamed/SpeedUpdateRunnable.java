package unnamed;

import com.fenvoro.app.NetworkSpeedView;

/**
 * Refreshes the network speed view's two speeds once a second for as long as it is posted (the
 * view removes it when hidden).
 */
public class SpeedUpdateRunnable implements Runnable {
    private static final long INTERVAL_MS = 1000;

    private final NetworkSpeedView view;

    public SpeedUpdateRunnable(NetworkSpeedView view) {
        this.view = view;
    }

    @Override
    public void run() {
        NetworkSpeedView.callUpdateSpeedText(view);
        NetworkSpeedView.getSpeedHandler(view).removeCallbacks(this);
        NetworkSpeedView.getSpeedHandler(view).postDelayed(this, INTERVAL_MS);
    }
}
