package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * Two seconds after a first back press: the next press no longer counts as the second.
 */
public class BackPressResetRunnable implements Runnable {
    private final LemonActivity activity;

    public BackPressResetRunnable(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LemonActivity.setBackPressedOnce(activity, false);
    }
}
