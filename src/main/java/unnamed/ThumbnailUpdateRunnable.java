package unnamed;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Posted once a new video thumbnail has been read: offers the video in the preview.
 */
public class ThumbnailUpdateRunnable implements Runnable {
    private final PepperObjectView view;

    public ThumbnailUpdateRunnable(PepperObjectView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.showPreview();
    }
}
