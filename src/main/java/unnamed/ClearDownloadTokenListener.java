package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.SettingsItemView;

/**
 * OK of the clear-download-token confirmation: drops the cloud storage authorization used for
 * downloads to the cloud.
 */
public class ClearDownloadTokenListener implements DialogInterface.OnClickListener {
    private final SettingsItemView view;

    public ClearDownloadTokenListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserClient.getInstance().clearDownloadToCloudToken();
    }
}
