package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * "Leave" on the insecure-connection prompt: the browser is left rather than used over a
 * connection that cannot be trusted.
 */
public class InsecureLeaveListener implements DialogInterface.OnClickListener {
    private final BrowserClient client;

    public InsecureLeaveListener(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        client.activity.finish();
    }
}
