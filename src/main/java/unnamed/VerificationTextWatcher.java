/*
 * Keeps the sign-in button's enabled state in step with the code field after every edit. Only
 * afterTextChanged acts, and whitespace alone counts as empty, matching the trimmed code that
 * VerificationSignInListener sends.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvoro.puffin.PuffinAccountVerificationActivity;

/**
 * The code field of the verification screen: confirming is possible once a code is typed.
 */
public class VerificationTextWatcher implements TextWatcher {
    private final PuffinAccountVerificationActivity activity;

    public VerificationTextWatcher(PuffinAccountVerificationActivity activity) {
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
        // For example, "  " trims to length 0 and disables the button.
        PuffinAccountVerificationActivity.getSignInButton(activity).setEnabled(s.toString().trim().length() > 0);
    }
}
