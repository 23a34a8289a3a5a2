package unnamed;

import com.fenvoro.lemon_java.PepperObjectView;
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
        PepperObjectView pepperView = PuffinView.getPepperView(view);
        if (pepperView != null) {
            pepperView.setNativeFlag(false, null);
        } else {
            view.nativeSetUploadResult(false, null);
        }

        UploadProgressView progressView = PuffinView.getUploadProgressView(view);
        if (progressView != null) {
            view.removeView(progressView);
            PuffinView.setUploadProgressView(view, null);
        }
    }
}
