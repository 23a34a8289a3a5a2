package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.UploadProgressView;

/**
 * Cancel button of the upload overlay: the file is withdrawn from whoever was receiving it (the
 * waiting plugin view, or else the page) and the overlay is removed.
 */
public class UploadCancelListener implements CancelListener {
    private final PuffinView view;

    public UploadCancelListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onCancel() {
        // With false no overlay is added; the plugin view or the page is told as before.
        view.handleUploadProgress(false, null);

        UploadProgressView progressView = PuffinView.getUploadProgressView(view);
        if (progressView != null) {
            view.removeView(progressView);
            PuffinView.setUploadProgressView(view, null);
        }
    }
}
