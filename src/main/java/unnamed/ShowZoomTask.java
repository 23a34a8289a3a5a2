package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * PuffinView's showZoomTask: shows the zoom buttons, enabled to match the current zoom, where
 * zoom buttons are used.
 */
public class ShowZoomTask implements Runnable {
    private final PuffinView view;

    public ShowZoomTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        PuffinView.callUpdateZoomButtons(view);
    }
}
