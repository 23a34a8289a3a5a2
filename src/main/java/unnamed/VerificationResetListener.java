package unnamed;

import android.view.View;

import com.fenvoro.puffin.PuffinAccountVerificationActivity;

/**
 * "Use another address" on the verification screen: the address is forgotten and the sign-in
 * screen comes back.
 */
public class VerificationResetListener implements View.OnClickListener {
    private final PuffinAccountVerificationActivity activity;

    public VerificationResetListener(PuffinAccountVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountPrefs.signOut(activity.getApplicationContext());
        PuffinAccountVerificationActivity.goToSignIn(activity);
    }
}
