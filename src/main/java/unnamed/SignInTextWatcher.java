package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

import com.fenvoro.puffin.PuffinAccountSignInActivity;

/**
 * The address field of the sign-in screen: signing in is possible once it holds an e-mail
 * address.
 */
public class SignInTextWatcher implements TextWatcher {
    private final PuffinAccountSignInActivity activity;

    public SignInTextWatcher(PuffinAccountSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        PuffinAccountSignInActivity.getSignInButton(activity)
                .setEnabled(Patterns.EMAIL_ADDRESS.matcher(s.toString().trim()).matches());
    }
}
