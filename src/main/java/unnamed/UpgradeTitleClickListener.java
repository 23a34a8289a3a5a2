package unnamed;

import android.view.View;

import com.fenvoro.puffin.UpgradeView;

/**
 * The title of the upgrade page: closes the menu the page is shown in.
 */
public class UpgradeTitleClickListener implements View.OnClickListener {
    private final UpgradeView view;

    public UpgradeTitleClickListener(UpgradeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        UpgradeView.getController(view).closeMenu();
    }
}
