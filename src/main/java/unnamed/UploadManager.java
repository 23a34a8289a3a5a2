package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * The uploads of one session, made when the page host is set up. Nothing reads the session's id
 * or the listener for its uploads, so neither is kept.
 */
public class UploadManager {
    public UploadManager(LemonActivity activity, int sessionId) {
    }

    public void setListener(UploadListener listener) {
    }
}
