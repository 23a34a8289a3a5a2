package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Download to Dropbox" in the download menu: the pending download goes to the user's
 * Dropbox. The choice goes to the browser client and the view forgets the download.
 */
public class DownloadToDropboxMenuListener extends DownloadToDeviceMenuListener {
    public DownloadToDropboxMenuListener(PuffinView view) {
        super(view, "TO_CLOUD");
    }
}
