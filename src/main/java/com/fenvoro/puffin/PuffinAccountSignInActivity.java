/*
 * Runs the sign-in screen, where the user types an account address, and reacts to account results
 * delivered through the AccountCallback methods. onCreate builds the views, shows only the
 * promotion texts that BrowserClient reports as enabled, and registers this activity as an account
 * listener; onDestroy removes it again. Static helpers give code outside the class the address
 * field and sign-in button, and let it switch the screen into its loading state. In this class
 * only showFailure leaves that state. Activation success moves on to the verification screen,
 * while registration or fetch success just closes this screen.
 */
package com.fenvoro.puffin;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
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
import unnamed.DialogBuilder;
import unnamed.SignInTextWatcher;
import unnamed.SignInClickListener;
import unnamed.QuitClickListener;

public class PuffinAccountSignInActivity extends PuffinSubActivity implements AccountCallback {

    /**
     * Every view field is bound in onCreate and stays null when onCreate returns early.
     */
    private EditText accountEditText;
    private TextView syncDescription;
    private TextView giftDescription;
    private TextView eduDescription;
    private TextView viralDescription;
    private TextView signInButton;
    private TextView quitButton;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BrowserClient browserClient = BrowserClient.getInstance();
        // With no BrowserClient instance onCreate stops here, so no layout is set and no listener
        // is registered.
        if (browserClient == null) {
            return;
        }
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.puffin_account_sign_in_view, null);
        setContentView(view);

        getWindow().setBackgroundDrawable(null);

        accountEditText = (EditText) view.findViewById(R.id.account_edittext);
        giftDescription = (TextView) view.findViewById(R.id.account_description_gift);
        syncDescription = (TextView) view.findViewById(R.id.account_description_sync);
        eduDescription = (TextView) view.findViewById(R.id.account_description_edu);
        viralDescription = (TextView) view.findViewById(R.id.account_description_viral);
        signInButton = (TextView) view.findViewById(R.id.account_signin_button);
        progressBar = (ProgressBar) view.findViewById(R.id.account_progress);
        quitButton = (TextView) view.findViewById(R.id.account_quit_button);

        // LinkMovementMethod makes links inside these two texts respond to taps.
        eduDescription.setMovementMethod(LinkMovementMethod.getInstance());
        viralDescription.setMovementMethod(LinkMovementMethod.getInstance());

        boolean isEdu = browserClient.isEduPromotionEnabled();
        boolean isViral = browserClient.isViralPromotionEnabled();
        boolean isGift = browserClient.isGiftPromotionEnabled();
        // GONE removes a disabled promotion's text from the layout entirely rather than leaving an
        // empty gap.
        eduDescription.setVisibility(isEdu? View.VISIBLE: View.GONE);
        viralDescription.setVisibility(isViral? View.VISIBLE:View.GONE);
        giftDescription.setVisibility(isGift? View.VISIBLE: View.GONE);

        // The listener is added before any input handlers exist, and it is removed in onDestroy so
        // the activity is not called after it is gone.
        browserClient.addPuffinAccountListener(this);

        Log.e("lemon_java", "PuffinAccountSignInActivity email=" + AccountPrefs.getEmail(getApplicationContext()));
        accountEditText.addTextChangedListener(new SignInTextWatcher(this));
        signInButton.setOnClickListener(new SignInClickListener(this));
        quitButton.setOnClickListener(new QuitClickListener(this));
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

    private void openVerificationScreen() {
        Log.e("lemon_java","changeToVerificationUI");
        Intent intent = new Intent(this, PuffinAccountVerificationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Locks the address field and sign-in button while a request is pending; the progress bar
     * stays up until a failure callback calls showFailure.
     */
    private void showLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        accountEditText.setEnabled(false);
        signInButton.setEnabled(false);
    }

    /**
     * Unlocks the address field and the sign-in button once a request has failed, and shows the
     * account service's message as is.
     */
    private void showFailure(String message) {
        progressBar.setVisibility(View.GONE);
        accountEditText.setEnabled(true);
        signInButton.setEnabled(true);
        new DialogBuilder(this).setMessage(message)
            .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    /**
     * Activation success opens the verification screen, and finish drops this screen so Back does
     * not return to it.
     */
    @Override
    public void onPuffinAccountActivateSucceeded() {
        openVerificationScreen();
    }

    @Override
    public void onPuffinAccountRegisterFailed(String message) {
        Log.e("lemon_java", "PuffinAccountSignInActivity onPuffinAccountRegisterFailed isFinishing=" + isFinishing());
        // The stored address is reset to an empty string before the message is shown, so screens
        // that later read AccountPrefs.getEmail see that empty value.
        AccountPrefs.setEmail(getApplicationContext(), "");
        showFailure(message);
    }

    /**
     * Registration success closes this screen without opening another one, and fetch success below
     * does the same.
     */
    @Override
    public void onPuffinAccountRegisterSucceeded() {
        Log.e("lemon_java", "PuffinAccountSignInActivity onPuffinAccountRegisterSucceeded isFinishing=" + isFinishing());
        finish();
    }

    @Override
    public void onPuffinAccountGetSucceeded() {
        Log.e("lemon_java", "PuffinAccountSignInActivity onPuffinAccountGetSucceeded isFinishing=" + isFinishing());
        finish();
    }

    @Override
    public void onPuffinAccountActivateFailed(String message) {
        Log.e("lemon_java", "PuffinAccountSignInActivity onPuffinAccountActivateFailed isFinishing=" + isFinishing());
        showFailure(message);
    }

    @Override
    public void onPuffinAccountError(final String message) {
        showFailure(message);
    }

    /**
     * Subscription failures are ignored on this screen.
     */
    @Override
    public void onPuffinAccountSubscriptionFailed(String message) {

    }

    /**
     * Static accessors hand private views to code outside the class; each one needs an activity
     * whose onCreate ran past the early return.
     */
    public static TextView getSignInButton(PuffinAccountSignInActivity accountActivity) {
        return accountActivity.signInButton;
    }

    public static EditText getAccountEditText(PuffinAccountSignInActivity accountActivity) {
        return accountActivity.accountEditText;
    }

    public static void beginLoading(PuffinAccountSignInActivity accountActivity) {
        accountActivity.showLoadingState();
    }
}
