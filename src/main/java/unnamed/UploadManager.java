package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * The uploads of one session, made when the page host is set up; it keeps the session's id and
 * the listener for its uploads.
 */
public class UploadManager {
    private final int sessionId;
    private UploadListener listener;

    public UploadManager(LemonActivity activity, int sessionId) {
        this.sessionId = sessionId;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }
}
