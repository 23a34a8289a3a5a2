package unnamed;

import android.content.Intent;
import android.view.View;

import com.fenvoro.puffin.PuffinAccountSignInActivity;
import com.fenvoro.puffin.PuffinAccountSignedInActivity;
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
        boolean signedIn = AccountPrefs.getState(activity.getApplicationContext()) == AccountState.SIGNED_IN;
        activity.startActivity(new Intent(activity,
                signedIn ? PuffinAccountSignedInActivity.class : PuffinAccountSignInActivity.class));
    }
}
