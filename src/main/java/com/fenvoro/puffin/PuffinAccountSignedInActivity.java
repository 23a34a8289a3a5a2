/*
 * Runs the signed-in account screen, showing the stored address, a reset button and the promotion
 * status text that fits the account. onCreate registers this activity as an account listener and
 * asks BrowserClient to fetch the account at once. refreshAccountState rebuilds the screen from
 * the promotion flags, promotion type and cached flash expiry in BrowserClient, plus the state
 * kept in AccountPrefs. It runs on every onResume, every fetch success and every account error.
 * Static helpers let outside code swap to the sign-in or verification screen, and each swap
 * finishes this one.
 */
package com.fenvoro.puffin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.PuffinSubActivity;

import unnamed.AccountCallback;
import unnamed.AccountPrefs;
import unnamed.AccountState;
import unnamed.DialogBuilder;
import unnamed.ResetClickListener;
import unnamed.RenewClickListener;

public class PuffinAccountSignedInActivity extends PuffinSubActivity implements AccountCallback {

    private TextView accountDescription;
    private TextView eduDescription;
    private TextView viralDescription;
    private TextView emailView;
    private TextView resetButton;
    private LinearLayout promotionsLayout;
    private TextView renewButton;
    private TextView referralText;
    private ProgressBar referralProgress;

    /**
     * Built on the first matching subscription failure and reused after that, so repeated failures
     * show the same dialog object.
     */
    private AlertDialog subscriptionFailedDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BrowserClient browserClient = BrowserClient.getInstance();
        // Without a BrowserClient, onCreate returns with no layout and no listener, and the view
        // fields stay null.
        if (browserClient == null) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.puffin_account_signed_in_view, null);
        setContentView(view);

        getWindow().setBackgroundDrawable(null);

        // The listener is registered before the fetch is requested so that the fetch result can
        // reach onPuffinAccountGetSucceeded.
        browserClient.addPuffinAccountListener(this);
        browserClient.requestPuffinAccount();

        accountDescription = (TextView) view.findViewById(R.id.account_description);
        eduDescription = (TextView) view.findViewById(R.id.account_description_edu);
        viralDescription = (TextView) view.findViewById(R.id.account_description_viral);
        emailView = (TextView) view.findViewById(R.id.account_email);
        resetButton = (TextView) view.findViewById(R.id.account_reset_button);
        promotionsLayout = (LinearLayout) view.findViewById(R.id.account_promotions);
        renewButton = (TextView) view.findViewById(R.id.renew_button);
        referralText = (TextView) view.findViewById(R.id.referral_adding_text);
        referralProgress = (ProgressBar) view.findViewById(R.id.referral_progress);

        eduDescription.setMovementMethod(LinkMovementMethod.getInstance());
        viralDescription.setMovementMethod(LinkMovementMethod.getInstance());
        resetButton.setOnClickListener(new ResetClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so the first refresh happens once the views are bound; it
        // runs again each time the screen returns to the foreground.
        refreshAccountState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BrowserClient browserClient = BrowserClient.getInstance();
        if (browserClient != null) {
            browserClient.removePuffinAccountListener(this);
        }
    }

    /**
     * Picks one of four layouts, checked in order: an edu account, a viral account, a referral
     * still being added, and a general fallback.
     */
    private void refreshAccountState() {
        BrowserClient browserClient = BrowserClient.getInstance();

        boolean isEdu = browserClient.isEduPromotionEnabled();
        boolean isViral = browserClient.isViralPromotionEnabled();
        promotionsLayout.setVisibility(isEdu || isViral ? View.VISIBLE : View.GONE);

        int accountType = browserClient.getPuffinAccountPromotionType();
        long flashExpiration = browserClient.getCachedPuffinAccountExpireTimeNativeCallback("puffin_account_flash");
        // The current time is cut from milliseconds to seconds so it can be compared with the
        // cached expiry. For example, an expiry of 1,700,000,000 against a now of 1,699,999,000
        // counts as still licensed.
        long now = System.currentTimeMillis() / 1000;
        // The renew button is hidden first on every refresh; only the expired-edu branch shows it
        // again.
        renewButton.setVisibility(View.GONE);

        // This branch needs both the edu promotion flag and type 1, so a type 1 account with the
        // edu promotion off falls through to the later branches.
        if (isEdu && accountType == 1){ // 1 for edu
            accountDescription.setVisibility(View.GONE);
            eduDescription.setVisibility(View.VISIBLE);

            // An expiry of 0, or any time at or before now, takes the renew path.
            if (flashExpiration > now){ // in the license, not need renew
                accountDescription.setVisibility(View.GONE);
                viralDescription.setVisibility(View.GONE);
                eduDescription.setText(R.string.puffin_account_as_edu);
            } else { // out of the license, need renew
                renewButton.setVisibility(View.VISIBLE);
                eduDescription.setText(R.string.puffin_account_as_edu);
                // In this branch the viral text is only given the renew wording; its visibility is
                // left as it was.
                viralDescription.setText(R.string.puffin_account_renew_description);
                // setOnClickListener replaces any earlier listener, so attaching a new one on each
                // refresh leaves exactly one.
                renewButton.setOnClickListener(new RenewClickListener(this));
            }

        } else if (isViral && accountType == 2) {   // 2 for viral
            referralText.setVisibility(View.GONE);
            referralProgress.setVisibility(View.GONE);
            accountDescription.setVisibility(View.GONE);
            eduDescription.setVisibility(View.GONE);
            viralDescription.setVisibility(View.VISIBLE);
            viralDescription.setText(R.string.puffin_account_as_viral);

        } else if (isViral && AccountPrefs.getState(getApplicationContext()) == AccountState.ADDING_REFERRAL) {       // referral is being added
            referralText.setVisibility(View.VISIBLE);
            referralProgress.setVisibility(View.VISIBLE);
            accountDescription.setVisibility(View.GONE);
            viralDescription.setVisibility(View.GONE);
            eduDescription.setVisibility(View.GONE);

        } else {
            referralText.setVisibility(View.GONE);
            referralProgress.setVisibility(View.GONE);
            accountDescription.setVisibility(View.VISIBLE);
            eduDescription.setVisibility(isEdu ? View.VISIBLE : View.GONE);
            // Fallback: the edu text follows the edu flag alone, and the viral text also needs the
            // account not to be type 1. For example, viral on, type 0 and no referral pending
            // shows the general text plus the viral text.
            viralDescription.setVisibility(isViral && accountType != 1? View.VISIBLE : View.GONE);
        }

        // The address is reread from AccountPrefs on every refresh.
        String email = AccountPrefs.getEmail(getApplicationContext());
        emailView.setText(email);
    }

    /**
     * Activation and registration results need no handling on this screen.
     */
    @Override
    public void onPuffinAccountActivateSucceeded() {

    }

    @Override
    public void onPuffinAccountRegisterFailed(String message) {
    }

    @Override
    public void onPuffinAccountRegisterSucceeded() {
    }

    @Override
    public void onPuffinAccountGetSucceeded() {
        refreshAccountState();
    }

    @Override
    public void onPuffinAccountActivateFailed(String message) {

    }

    @Override
    public void onPuffinAccountError(final String message) {
        // The error dialog uses the platform AlertDialog builder, and the refresh after it shows
        // the screen from whatever state is cached.
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
        refreshAccountState();
    }

    @Override
    public void onPuffinAccountSubscriptionFailed(String message) { // subscription failed
        // Only this exact text, compared without regard to case, opens the dialog; any other
        // subscription failure message is ignored.
        if (message.equalsIgnoreCase("Error: TransID/OrderID has been used by others")) {
            if (subscriptionFailedDialog == null) {
                subscriptionFailedDialog = new DialogBuilder(this)
                        .setTitle(R.string.puffin_account_set_subscription_failed_title)
                        .setMessage(R.string.puffin_account_set_subscription_failed)
                        .setPositiveButton(R.string.alert_dialog_ok, null).create();
            }
            subscriptionFailedDialog.show();
        }
    }

    private void openSignInScreen() {
        Log.e("lemon_java", "PuffinAccountSignedInActivity changeToSignInUI");
        Intent intent = new Intent(this, PuffinAccountSignInActivity.class);
        startActivity(intent);
        finish();
    }

    private void openVerificationScreen() {
        Log.e("lemon_java", "PuffinAccountSignedInActivity changeToSignInUI");
        Intent intent = new Intent(this, PuffinAccountVerificationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Static entry points for outside code to leave this screen for sign-in or verification; each
     * one finishes this activity.
     */
    public static void switchToSignIn(PuffinAccountSignedInActivity signedInView) {
        signedInView.openSignInScreen();
    }

    public static void switchToVerification(PuffinAccountSignedInActivity signedInActivity) {
        signedInActivity.openVerificationScreen();
    }
}
