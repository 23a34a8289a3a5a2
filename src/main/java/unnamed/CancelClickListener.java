package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.UploadProgressView;

/**
 * Cancel button. On an UploadProgressView it tells the view's cancel listener, if one is set, that
 * the user cancels the upload.
 */
public class CancelClickListener implements View.OnClickListener {
    private UploadProgressView uploadView;

    public CancelClickListener(UploadProgressView uploadView) {
        this.uploadView = uploadView;
    }

    @Override
    public void onClick(View v) {
        if (uploadView != null) {
            cancelUpload();
        }
    }

    private void cancelUpload() {
        CancelListener listener = UploadProgressView.getOnCancelListener(uploadView);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
