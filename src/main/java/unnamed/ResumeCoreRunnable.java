package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * Posted from LemonActivity.onResume while the core is still being built: resumes the browser client.
 */
public class ResumeCoreRunnable implements Runnable {
    private final LemonActivity activity;

    public ResumeCoreRunnable(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LemonActivity.resumeCore(activity);
    }
}
