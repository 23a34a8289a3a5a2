package unnamed;

import android.view.View;

import com.fenvoro.puffin.UpgradeActivity;

/**
 * The account button of the upgrade screen: the account screen when signed in, else sign-in.
 */
public class UpgradeSignInListener implements View.OnClickListener {
    private final UpgradeActivity activity;

    public UpgradeSignInListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountPrefs.openAccountScreen(activity);
    }
}
