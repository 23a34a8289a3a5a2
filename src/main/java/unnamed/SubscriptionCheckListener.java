package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenvoro.puffin.LemonActivity;
import com.fenvoro.puffin.UpgradeActivity;

/**
 * "Check" on the already-upgraded message: opens the upgrade screen, which lists the subscriptions.
 */
public class SubscriptionCheckListener implements DialogInterface.OnClickListener {
    private final LemonActivity activity;

    public SubscriptionCheckListener(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, UpgradeActivity.class));
    }
}
