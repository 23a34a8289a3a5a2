package unnamed;

import android.view.View;

import com.fenvoro.puffin.UpgradeItem;

/**
 * "Join the promotion" on an upgrade row: promotions come with the account, so this opens the
 * account screen when signed in (where a promotion is shown and renewed), else sign-in.
 */
public class ItemJoinPromotionListener implements View.OnClickListener {
    private final UpgradeItem item;

    public ItemJoinPromotionListener(UpgradeItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        AccountPrefs.openAccountScreen(item.getContext());
    }
}
