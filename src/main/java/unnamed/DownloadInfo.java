package unnamed;

/**
 * A download as the browser keeps it: the engine's download it belongs to, where it comes from
 * and how far it got.
 */
public class DownloadInfo {
    /** Row id in the downloads database, -1 before it is stored. */
    public long id = -1L;
    /** The engine's name for the download. */
    public String downloadId;
    public String url;
    public String fileName;
    public String mimeType;
    public String referrer;
    public String cookie;
    public String server;
    public int port;
    public String localPath;
    public String localUri;
    public long currentBytes;
    public double progress;
    public String userAgent;
    public boolean incognitoMode;
}
