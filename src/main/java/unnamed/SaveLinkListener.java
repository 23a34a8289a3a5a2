package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

/**
 * Positive button of the licence failure dialog: opens the app's page in the app store.
 */
public class SaveLinkListener implements DialogInterface.OnClickListener {
    private final BrowserClient client;

    public SaveLinkListener(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LemonUtilities.launchAppStoreForUpdate(client.activity);
    }
}
