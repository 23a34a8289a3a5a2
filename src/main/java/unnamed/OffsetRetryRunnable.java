package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * Places a page below the tool bar again once the tool bar has been laid out.
 */
public class OffsetRetryRunnable implements Runnable {
    private final LemonActivity activity;
    private final PuffinView view;

    public OffsetRetryRunnable(LemonActivity activity, PuffinView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        LemonActivity.adjustOffset(activity, view);
    }
}
