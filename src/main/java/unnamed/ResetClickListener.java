package unnamed;

import android.view.View;

import com.fenvoro.puffin.PuffinAccountSignedInActivity;

/**
 * The reset button of the signed-in screen: the account is signed out on this device and the
 * sign-in screen comes back.
 */
public class ResetClickListener implements View.OnClickListener {
    private final PuffinAccountSignedInActivity activity;

    public ResetClickListener(PuffinAccountSignedInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountPrefs.signOut(activity.getApplicationContext());
        PuffinAccountSignedInActivity.switchToSignIn(activity);
    }
}
