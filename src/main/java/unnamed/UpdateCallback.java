package unnamed;

import com.fenvoro.puffin.UpgradeView;

/**
 * The upgrade page's list follows the store's catalog.
 */
public class UpdateCallback implements UpdateManager.Listener {
    private final UpgradeView view;

    public UpdateCallback(UpgradeView view) {
        this.view = view;
    }

    @Override
    public void onUpdated() {
        UpgradeView.getAdapter(view).notifyDataSetChanged();
    }
}
