package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * Shows the speed-dial page again once the tool bar has been laid out.
 */
public class SpeedDialRetryRunnable implements Runnable {
    private final LemonActivity activity;

    public SpeedDialRetryRunnable(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LemonActivity.showSpeedDial(activity);
    }
}
