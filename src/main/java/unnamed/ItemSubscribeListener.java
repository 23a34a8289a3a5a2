package unnamed;

import android.app.Activity;
import android.view.View;

import com.fenvoro.puffin.UpgradeItem;

/**
 * Subscribe on an upgrade row: buys the row's product through the store.
 */
public class ItemSubscribeListener implements View.OnClickListener {
    private final UpgradeItem item;
    private final Activity activity;

    public ItemSubscribeListener(UpgradeItem item, Activity activity) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UpdateManager.getInstance().purchase(activity, UpgradeItem.getIndex(item));
    }
}
