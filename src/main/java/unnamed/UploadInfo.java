package unnamed;

import com.fenvoro.lemon_java.PuffinView;

import java.io.InputStream;

/**
 * The file a page asked for, on its way to the page. The chooser's result is set first; then
 * either the file's contents are streamed to the page, or the upload ends without a stream: the
 * page gets the chosen file's path, or nothing when the choice was called off.
 */
public class UploadInfo {
    private final PuffinView view;
    private String fileName;
    private boolean valid;
    private boolean completed;

    public UploadInfo(PuffinView view) {
        this.view = view;
    }

    public void setResult(boolean valid, String fileName) {
        this.valid = valid;
        this.fileName = fileName;
    }

    public void upload(InputStream stream, int size) {
        view.handleUploadStream(valid, fileName, stream, size);
        completed = true;
    }

    public void cancel() {
        view.handleUploadProgress(valid, fileName);
        completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }
}
