package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * Posted from LemonActivity.onStart while the core is still being built: starts the browser client.
 */
public class StartCoreRunnable implements Runnable {
    private final LemonActivity activity;

    public StartCoreRunnable(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LemonActivity.startCore(activity);
    }
}
