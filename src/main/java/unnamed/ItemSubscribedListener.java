/*
 * Shows a plain already-upgraded alert when a purchased subscription row is tapped; nothing is
 * bought or queried.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.fenvoro.puffin.R;
import com.fenvoro.puffin.UpgradeItem;

/**
 * A subscription already bought: says so.
 */
public class ItemSubscribedListener implements View.OnClickListener {
    private final UpgradeItem item;
    private final Activity activity;

    public ItemSubscribedListener(UpgradeItem item, Activity activity) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null listener on OK means the button just closes the alert, with no further action
        // taken.
        new AlertDialog.Builder(activity).setTitle(R.string.already_upgrade_title)
                .setMessage(R.string.already_upgrade_msg)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }
}
