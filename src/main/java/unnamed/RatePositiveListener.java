package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

/**
 * "Rate" on the rating prompt: opens the app's page in the app store.
 */
public class RatePositiveListener implements DialogInterface.OnClickListener {
    private final BrowserClient client;

    public RatePositiveListener(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LemonUtilities.launchAppStoreForUpdate(client.activity);
    }
}
