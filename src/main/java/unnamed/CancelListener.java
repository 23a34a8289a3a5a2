package unnamed;

/**
 * Told when the user cancels the upload shown by an UploadProgressView.
 */
public interface CancelListener {
    void onCancel();
}
