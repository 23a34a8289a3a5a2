package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.PuffinAccountVerificationActivity;

/**
 * The confirm button of the verification screen: the screen waits while the account service
 * checks the code sent to the shown address; its answer comes back as an account callback.
 */
public class VerificationSignInListener implements View.OnClickListener {
    private final PuffinAccountVerificationActivity activity;

    public VerificationSignInListener(PuffinAccountVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String email = PuffinAccountVerificationActivity.getEmailView(activity).getText().toString();
        String code = PuffinAccountVerificationActivity.getCodeEditText(activity).getText().toString().trim();
        PuffinAccountVerificationActivity.startLoading(activity);
        BrowserClient.getInstance().registerPuffinAccount(email, code);
    }
}
