package unnamed;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * Positive button of the licence failure dialog: opens the app's page in the app store.
 */
public class SaveLinkListener extends RatePositiveListener {
    public SaveLinkListener(BrowserClient client) {
        super(client);
    }
}
