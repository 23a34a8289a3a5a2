package unnamed;

import com.fenvoro.lemon_java.PepperObjectView;
import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.UploadProgressView;

/**
 * Posted when a file the plugin uploads has been sent or cancelled. A finished upload is
 * confirmed by the page view, which says so and drops its progress overlay; a cancelled one only
 * drops the overlay.
 */
public class FileStreamCompleteRunnable implements Runnable {
    private final PepperObjectView view;
    private final boolean isCanceled;

    public FileStreamCompleteRunnable(PepperObjectView view, boolean isCanceled) {
        this.view = view;
        this.isCanceled = isCanceled;
    }

    @Override
    public void run() {
        PuffinView puffinView = PepperObjectView.getBrowserFrame(view).getParentPuffinView();
        if (!isCanceled) {
            puffinView.onFileUploadConfirmedNativeCallback();
            return;
        }
        UploadProgressView progressView = PuffinView.getUploadProgressView(puffinView);
        if (progressView != null) {
            puffinView.removeView(progressView);
            PuffinView.setUploadProgressView(puffinView, null);
        }
    }
}
