package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Cancel in the download menu: the pending download is dropped. The choice goes to the
 * browser client and the view forgets the download.
 */
public class DownloadCancelMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public DownloadCancelMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        view.browserClient.setDownloadTarget(PuffinView.getDownloadInfo(view).downloadId, "CANCEL");
        PuffinView.setDownloadInfo(view, null);
        return true;
    }
}
