package unnamed;

import android.view.View;

import com.fenvoro.puffin.UpgradeActivity;

/**
 * The "not available" notice of the upgrade screen: looks at the store's offer again.
 */
public class UpgradeNotAvailableListener implements View.OnClickListener {
    private final UpgradeActivity activity;

    public UpgradeNotAvailableListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UpgradeActivity.refreshList(activity);
    }
}
