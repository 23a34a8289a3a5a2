package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * After another app took a link: the page steps back from the link it could not show.
 */
public class ExternalIntentRunnable implements Runnable {
    private final LemonActivity activity;

    public ExternalIntentRunnable(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.goBack();
    }
}
