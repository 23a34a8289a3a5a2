package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.PuffinAccountSignInActivity;

/**
 * The sign-in button: the address is kept, the screen waits, and the account service is asked to
 * send a code to it; its answer comes back to the screen as an account callback.
 */
public class SignInClickListener implements View.OnClickListener {
    private final PuffinAccountSignInActivity activity;

    public SignInClickListener(PuffinAccountSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String email = PuffinAccountSignInActivity.getAccountEditText(activity).getText().toString().trim();
        AccountPrefs.setEmail(activity.getApplicationContext(), email);
        AccountPrefs.setState(activity.getApplicationContext(), AccountState.VERIFYING);
        PuffinAccountSignInActivity.beginLoading(activity);
        BrowserClient.getInstance().activatePuffinAccount(email);
    }
}
