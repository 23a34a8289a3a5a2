package unnamed;

/**
 * Where a download stands. The download manager service sends the ordinal in its broadcasts, so
 * the order of the first four must stay: START, IN_PROGRESS, COMPLETE, FAILED.
 */
public enum DownloadStatus {
    START,
    IN_PROGRESS,
    COMPLETE,
    FAILED,
    /** The engine has the file and is copying it into the user's cloud storage. */
    IN_PROGRESS_TO_CLOUD_STORAGE
}
