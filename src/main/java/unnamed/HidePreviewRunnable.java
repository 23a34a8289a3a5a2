package unnamed;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Posted 12 seconds after the video preview is shown: takes the preview away again.
 */
public class HidePreviewRunnable implements Runnable {
    private final PepperObjectView view;

    public HidePreviewRunnable(PepperObjectView view) {
        this.view = view;
    }

    @Override
    public void run() {
        PepperObjectView.hidePreview(view);
    }
}
