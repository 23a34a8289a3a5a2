/*
 * Runnable that hides the zoom buttons of the PuffinView it holds each time it runs, and does
 * nothing else.
 */
package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * PuffinView's hideZoomTask: hides the zoom buttons.
 */
public class HideZoomTask implements Runnable {
    private final PuffinView view;

    public HideZoomTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        PuffinView.getZoomButtons(view).setVisible(false);
    }
}
