package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted by PuffinView.showHighlightAfterDelay: the tap highlight has been shown long enough and
 * is taken away.
 */
public class HighlightTimeoutTask implements Runnable {
    private final PuffinView view;

    public HighlightTimeoutTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        PuffinView.callHideHighlightImage(view);
    }
}
