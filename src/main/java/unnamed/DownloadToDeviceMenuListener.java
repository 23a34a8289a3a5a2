package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Download to device" in the download menu: the pending download is saved on this device.
 * The choice goes to the browser client and the view forgets the download.
 */
public class DownloadToDeviceMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;
    private final String target;

    public DownloadToDeviceMenuListener(PuffinView view) {
        this(view, "TO_LOCAL");
    }

    /** target is the choice given to the browser client. */
    protected DownloadToDeviceMenuListener(PuffinView view, String target) {
        this.view = view;
        this.target = target;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        view.browserClient.setDownloadTarget(PuffinView.getDownloadInfo(view).downloadId, target);
        PuffinView.setDownloadInfo(view, null);
        return true;
    }
}
