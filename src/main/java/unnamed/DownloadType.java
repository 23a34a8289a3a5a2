package unnamed;

/**
 * Kind of a download as reported to the native engine by its ordinal.
 */
public enum DownloadType {
    UNKNOWN
}
