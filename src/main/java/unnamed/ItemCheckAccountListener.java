package unnamed;

import android.view.View;

import com.fenvoro.puffin.UpgradeItem;

/**
 * "Check the store account" on an expired flash row: asks the store again what the account
 * bought; the upgrade screen redraws with the answer.
 */
public class ItemCheckAccountListener implements View.OnClickListener {
    private final UpgradeItem item;

    public ItemCheckAccountListener(UpgradeItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        UpdateManager.getInstance().refreshPurchases();
    }
}
