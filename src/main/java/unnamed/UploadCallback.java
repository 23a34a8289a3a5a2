package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * The main screen's listener for its UploadManager.
 */
public class UploadCallback implements UploadListener {
    public UploadCallback(LemonActivity activity, Object unused) {
    }
}
