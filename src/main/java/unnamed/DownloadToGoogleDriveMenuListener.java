package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Download to Google Drive" in the download menu: the pending download goes to the
 * user's Google Drive. The choice goes to the browser client and the view forgets the download.
 */
public class DownloadToGoogleDriveMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public DownloadToGoogleDriveMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        view.browserClient.setDownloadTarget(PuffinView.getDownloadInfo(view).downloadId, "TO_CLOUD");
        PuffinView.setDownloadInfo(view, null);
        return true;
    }
}
