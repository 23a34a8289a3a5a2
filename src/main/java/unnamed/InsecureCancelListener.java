/*
 * Closes the client's activity when the insecure-connection dialog is cancelled, for example with
 * the back key.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * Cancelling the insecure-connection prompt counts as leaving.
 */
public class InsecureCancelListener implements DialogInterface.OnCancelListener {
    private final BrowserClient client;

    public InsecureCancelListener(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This has the same effect as LicenseOkListener's OK, so Leave and cancel match.
        client.activity.finish();
    }
}
