package unnamed;

import android.view.View;

import com.fenvoro.puffin.UpgradeView;

/**
 * The notice shown on the upgrade page when the store lists nothing: the browser's own upgrade
 * is offered instead.
 */
public class UpgradeEmptyClickListener implements View.OnClickListener {
    private final UpgradeView view;

    public UpgradeEmptyClickListener(UpgradeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        UpgradeView.getController(view).showUpgrade();
    }
}
