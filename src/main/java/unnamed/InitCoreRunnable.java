package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * Posted from LemonActivity.onCreate: builds the browser's core once the window is up.
 */
public class InitCoreRunnable implements Runnable {
    private final LemonActivity activity;

    public InitCoreRunnable(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LemonActivity.initCore(activity);
    }
}
