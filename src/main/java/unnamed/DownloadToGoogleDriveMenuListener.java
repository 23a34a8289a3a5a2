package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Download to Google Drive" in the download menu: the pending download goes to the
 * user's Google Drive. The choice goes to the browser client and the view forgets the download.
 */
public class DownloadToGoogleDriveMenuListener extends DownloadToDeviceMenuListener {
    public DownloadToGoogleDriveMenuListener(PuffinView view) {
        super(view, "TO_CLOUD");
    }
}
