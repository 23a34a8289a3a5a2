package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.PuffinAccountSignedInActivity;

/**
 * Renew on the signed-in screen (an education account whose period ended): the account service
 * sends a new code to the account's address, and the verification screen takes it.
 */
public class RenewClickListener implements View.OnClickListener {
    private final PuffinAccountSignedInActivity activity;

    public RenewClickListener(PuffinAccountSignedInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BrowserClient.getInstance().activatePuffinAccount(AccountPrefs.getEmail(activity.getApplicationContext()));
        PuffinAccountSignedInActivity.switchToVerification(activity);
    }
}
