package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Cancel in the download menu: the pending download is dropped. The choice goes to the
 * browser client and the view forgets the download.
 */
public class DownloadCancelMenuListener extends DownloadToDeviceMenuListener {
    public DownloadCancelMenuListener(PuffinView view) {
        super(view, "CANCEL");
    }
}
