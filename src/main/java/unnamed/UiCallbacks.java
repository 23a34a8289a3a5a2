package unnamed;

/**
 * What BrowserClient asks of and tells the browser's main screen.
 */
public interface UiCallbacks {
    void notifyFirstConnect();

    /** failed is true when the client connected with an error code. */
    void onConnectionReset(boolean failed);

    void onInstallReferrerSet();

    String getAdId();

    int getTabCount();

    String getTabUrl(int tabIndex);

    String getTabTitle(int tabIndex);

    int getTabPageId(int tabIndex);

    boolean importBookmarks(String xml);

    String exportBookmarks();

    boolean addExtension(String extension);

    boolean removeExtension(String extension);

    String exportExtensions();

    void onDownloadRequested(DownloadRequest request);

    void onDownloadTargetChosen(DownloadRequest request, String target);

    void onDownloadStateChanged(String downloadId, String fileName, String state, String reason);

    void onDownloadProgress(String downloadId, int progress);
}
