package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * OK on the carrier licence failure, a dialog that cannot be cancelled: the browser closes.
 */
public class LicenseOkListener implements DialogInterface.OnClickListener {
    private final BrowserClient client;

    public LicenseOkListener(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        client.activity.finish();
    }
}
