package unnamed;

/**
 * One row of the downloads list as DownloadDatabase.getRecord gives it. totalBytes is 0 or less
 * while the size is unknown.
 */
public class DownloadRecord {
    public String fileName;
    public String url;
    public long receivedBytes;
    public long totalBytes;
    /** True once the download completed or failed. */
    public boolean finished;
}
