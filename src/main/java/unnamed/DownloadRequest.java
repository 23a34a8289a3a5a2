package unnamed;

/**
 * A download the native engine asks for. Its id is the name the engine gives the download, under
 * which it later reports the download's state and progress.
 */
public class DownloadRequest {
    public String id;
    public String url;
    public String fileName;
    public String mimeType;
    public String contentDisposition;
    public String cookie;
    public String referrer;
    public long contentLength;
    public String finalUrl;
    public int type;
    /** The engine's server that a local download may fall back to; not known here. */
    public String server;
    public int port;

    public DownloadRequest(String url, String filename, String mimeType, String contentDisposition,
            String cookie, String referer, long contentLength, String finalUrl, int type) {
        this.id = filename;
        this.url = url;
        this.fileName = filename;
        this.mimeType = mimeType;
        this.contentDisposition = contentDisposition;
        this.cookie = cookie;
        this.referrer = referer;
        this.contentLength = contentLength;
        this.finalUrl = finalUrl;
        this.type = type;
    }
}
