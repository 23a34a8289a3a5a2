package unnamed;

/**
 * Listener of the main screen's UploadManager.
 */
public interface UploadListener {
}
