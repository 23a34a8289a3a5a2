package unnamed;

import com.fenvoro.puffin.UpgradeItem;

/**
 * The expiry shown on the flash promotion row: asks the account service for the account again, so the
 * expiry it caches is brought up to date.
 */
public class ItemFlashExpirationListener extends ItemExpirationListener {
    public ItemFlashExpirationListener(UpgradeItem item) {
        super(item);
    }
}
