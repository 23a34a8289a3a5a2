package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.UpgradeItem;

/**
 * The expiry shown on the flash promotion row: asks the account service for the account again, so the
 * expiry it caches is brought up to date.
 */
public class ItemFlashExpirationListener implements View.OnClickListener {
    private final UpgradeItem item;

    public ItemFlashExpirationListener(UpgradeItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        BrowserClient.getInstance().requestPuffinAccount();
    }
}
