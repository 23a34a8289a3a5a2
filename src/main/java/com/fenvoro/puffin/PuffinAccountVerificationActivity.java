/*
 * Runs the screen where the user enters a verification code for the address stored in
 * AccountPrefs. onCreate shows that address, registers this activity as an account listener, and
 * attaches the code watcher and the button listeners; onDestroy unregisters it. Static helpers let
 * outside code read the code field, the sign-in button and the address view, enter the loading
 * state, or go back to sign-in. Registration success stores SIGNED_IN and opens the signed-in
 * screen, while registration failure unlocks the inputs and shows a fixed message.
 */
package com.fenvoro.puffin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.PuffinSubActivity;

import unnamed.AccountCallback;
import unnamed.AccountPrefs;
import unnamed.AccountState;
import unnamed.DialogBuilder;
import unnamed.VerificationTextWatcher;
import unnamed.VerificationSignInListener;
import unnamed.VerificationResetListener;

public class PuffinAccountVerificationActivity extends PuffinSubActivity implements AccountCallback {
    private EditText codeEditText;
    private TextView descriptionView;
    private TextView emailView;
    private TextView signInButton;
    private TextView resetButton;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BrowserClient browserClient = BrowserClient.getInstance();
        // Without a BrowserClient the screen gets no layout and no listener, and every view field
        // stays null.
        if (browserClient == null) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.puffin_account_verification_view, null);
        setContentView(view);

        getWindow().setBackgroundDrawable(null);

        codeEditText = (EditText) view.findViewById(R.id.account_edittext);
        descriptionView = (TextView) view.findViewById(R.id.account_description);
        emailView = (TextView) view.findViewById(R.id.account_email);
        resetButton = (TextView) view.findViewById(R.id.account_reset_button);
        signInButton = (TextView) view.findViewById(R.id.account_signin_button);
        progressBar = (ProgressBar) view.findViewById(R.id.account_progress);

        browserClient.addPuffinAccountListener(this);

        // The address is read once at creation, so a later change in AccountPrefs does not show
        // here until the screen is created again.
        String email = AccountPrefs.getEmail(getApplicationContext());
        emailView.setText(email);

        codeEditText.addTextChangedListener(new VerificationTextWatcher(this));
        signInButton.setOnClickListener(new VerificationSignInListener(this));
        resetButton.setOnClickListener(new VerificationResetListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("lemon_java", "PuffinAccountSignInActivity onDestroy");
        BrowserClient browserClient = BrowserClient.getInstance();
        if (browserClient != null) {
            browserClient.removePuffinAccountListener(this);
        }
    }

    /**
     * Unlike the sign-in screen, this also locks the reset button, so the user cannot leave for
     * sign-in while a request is pending.
     */
    private void showLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        codeEditText.setEnabled(false);
        signInButton.setEnabled(false);
        resetButton.setEnabled(false);
    }

    /**
     * Registration failure is the only callback here that calls this, so other outcomes leave the
     * inputs locked.
     */
    private void hideLoadingState() {
        progressBar.setVisibility(View.GONE);
        codeEditText.setEnabled(true);
        signInButton.setEnabled(true);
        resetButton.setEnabled(true);
    }
    
    private void openSignInScreen() {
        Log.e("lemon_java","changeToSignInUI");
        Intent intent = new Intent(this, PuffinAccountSignInActivity.class);
        startActivity(intent);
        finish();
    }

    private void openSignedInScreen() {
        Log.e("lemon_java","changeToSignedInUI");
        Intent intent = new Intent(this, PuffinAccountSignedInActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPuffinAccountActivateSucceeded() {
    }

    @Override
    public void onPuffinAccountRegisterFailed(String message) {
        // The service's message is only logged; the user sees the fixed localized password-error
        // text below.
        Log.e("lemon_java", "PuffinAccountVerificationActivity onPuffinAccountRegisterFailed isFinishing=" + isFinishing() + " errMsg=" + message);
        hideLoadingState();
        new DialogBuilder(this).setMessage(getString(R.string.puffin_account_pass_error))
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    @Override
    public void onPuffinAccountRegisterSucceeded() {
        Log.e("lemon_java", "PuffinAccountVerificationActivity onPuffinAccountRegisterSucceeded isFinishing=" + isFinishing());
        // Success stores the signed-in state and replaces this screen with the signed-in screen.
        AccountPrefs.setState(getApplicationContext(), AccountState.SIGNED_IN);
        openSignedInScreen();
    }

    @Override
    public void onPuffinAccountGetSucceeded() {
        // Fetch results and activation failures are only logged, and the loading state stays as it
        // was.
        Log.e("lemon_java", "PuffinAccountVerificationActivity onPuffinAccountGetSucceeded isFinishing=" + isFinishing());
    }

    @Override
    public void onPuffinAccountActivateFailed(String message) {
        Log.e("lemon_java", "PuffinAccountVerificationActivity onPuffinAccountGetFailed isFinishing=" + isFinishing());
    }

    /**
     * Errors and subscription failures are ignored here and do not clear a pending loading state.
     */
    @Override
    public void onPuffinAccountError(final String message) {

    }

    @Override
    public void onPuffinAccountSubscriptionFailed(String message) {

    }

    /**
     * Static accessors hand private views to code outside the class; each one needs an activity
     * whose onCreate got past the early return.
     */
    public static TextView getSignInButton(PuffinAccountVerificationActivity accountActivity) {
        return accountActivity.signInButton;
    }

    public static TextView getEmailView(PuffinAccountVerificationActivity accountVerificationActivity) {
        return accountVerificationActivity.emailView;
    }

    public static EditText getCodeEditText(PuffinAccountVerificationActivity accountVerificationActivity) {
        return accountVerificationActivity.codeEditText;
    }

    public static void startLoading(PuffinAccountVerificationActivity verificationActivity) {
        verificationActivity.showLoadingState();
    }

    /**
     * Returns to the sign-in screen and finishes this one.
     */
    public static void goToSignIn(PuffinAccountVerificationActivity verificationView) {
        verificationView.openSignInScreen();
    }
}
