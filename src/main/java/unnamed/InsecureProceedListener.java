package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * "Proceed" on the insecure-connection prompt: the dialog closes and the connection goes on.
 */
public class InsecureProceedListener implements DialogInterface.OnClickListener {
    public InsecureProceedListener(BrowserClient client) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
