/*
 * Runs the upgrade screen, which lists purchase items from the UpdateManager catalog, or a single
 * flash promotion item, above a sign-in button that reflects the account state. onCreate registers
 * an account listener and gives UpdateManager a listener tied to this activity. onResume,
 * registration success and fetch success all call updateAccountUI, which always ends by rebuilding
 * the list. The paused flag is set in onPause and cleared in onResume, and it holds back the error
 * and subscription dialogs while the screen is in the background. Results for request code 5 are
 * passed to UpdateManager.
 */
package com.fenvoro.puffin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.PuffinSubActivity;

import unnamed.IapCatalog;
import unnamed.DialogBuilder;
import unnamed.AccountCallback;
import unnamed.AccountPrefs;
import unnamed.AccountState;
import unnamed.UpdateManager;
import unnamed.UpgradeSignInListener;
import unnamed.UpgradeNotAvailableListener;
import unnamed.UpgradeManagerListener;

public class UpgradeActivity extends PuffinSubActivity implements AccountCallback {

    private static final String logTag = null;
    private TextView signInButton;
    private ScrollView iapItems;
    /**
     * True between onPause and onResume; dialog-showing callbacks check it.
     */
    private boolean paused;
    private TextView iapNotAvailable;
    private LinearLayout iapList;

    /**
     * Created on the first matching subscription failure and shown again on each later one.
     */
    private AlertDialog subscriptionFailedDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BrowserClient browserClient = BrowserClient.getInstance();
        if (browserClient == null) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.upgrade_activity, null);
        setContentView(view);

        getWindow().setBackgroundDrawable(null);
        BrowserClient.getInstance().addPuffinAccountListener(this);

        iapList = (LinearLayout) view.findViewById(R.id.iap_list);
        signInButton = (TextView) view.findViewById(R.id.sign_in_button);
        iapItems = (ScrollView) view.findViewById(R.id.iap_items);
        iapNotAvailable = (TextView) view.findViewById(R.id.iap_not_available);

        signInButton.setOnClickListener(new UpgradeSignInListener(this));
        iapNotAvailable.setOnClickListener(new UpgradeNotAvailableListener(this));
        // Whatever listener this UpdateManager instance held before is replaced by one bound to
        // this activity.
        UpdateManager.getInstance().setListener(new UpgradeManagerListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5 is handled. A result UpdateManager does not claim goes on to super,
        // while any other request code is dropped without calling super.
        switch (requestCode) {
            case 5:
                if (UpdateManager.getInstance() != null
                    && !UpdateManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("lemon_java", "UpdateActivity onDestroy");
        BrowserClient browserClient = BrowserClient.getInstance();
        if (browserClient != null) {
            browserClient.removePuffinAccountListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so errors reported after resuming can open
        // dialogs again.
        paused = false;
        updateAccountUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onPuffinAccountActivateSucceeded() {

    }

    @Override
    public void onPuffinAccountRegisterFailed(String message) {

    }

    @Override
    public void onPuffinAccountRegisterSucceeded() {
        updateAccountUI();
    }

    @Override
    public void onPuffinAccountGetSucceeded() {
        updateAccountUI();
    }

    @Override
    public void onPuffinAccountActivateFailed(String message) {

    }

    @Override
    public void onPuffinAccountError(final String message) {
        // While paused, error messages are dropped rather than queued.
        if (!paused) {
            new DialogBuilder(this).setMessage(message)
                    .setPositiveButton(R.string.alert_dialog_ok, null).show();
        }
    }

    @Override
    public void onPuffinAccountSubscriptionFailed(String message) {
        // A dialog appears only while in the foreground and only for this exact message, compared
        // without regard to case.
        if (!paused && message.equalsIgnoreCase("Error: TransID/OrderID has been used by others")) {
            if (subscriptionFailedDialog == null) {
                subscriptionFailedDialog = new DialogBuilder(this)
                        .setTitle(R.string.puffin_account_set_subscription_failed_title)
                        .setMessage(R.string.puffin_account_set_subscription_failed)
                        .setPositiveButton(R.string.alert_dialog_ok, null).create();
            }
            subscriptionFailedDialog.show();
        }
    }

    /**
     * A signed-in user gets the outlined button labelled with the account label and stored
     * address. Anyone else gets the filled button with one of two prompts, and any of the three
     * promotions, gift included, selects the flash prompt.
     */
    private void updateAccountUI() {
        BrowserClient browserClient = BrowserClient.getInstance();
        boolean anyPromotionEnabled = browserClient.isEduPromotionEnabled()
            || browserClient.isViralPromotionEnabled()
            || browserClient.isGiftPromotionEnabled();
        if (AccountPrefs.getState(getApplicationContext()) == AccountState.SIGNED_IN) {
            signInButton.setBackgroundResource(R.drawable.green_rect_stroke_round);
            signInButton.setText(getString(R.string.puffin_account) + ": "
                + AccountPrefs.getEmail(getApplicationContext()));
        } else {
            signInButton.setBackgroundResource(R.drawable.green_rect_stroke_round_solid);
            signInButton
                .setText(anyPromotionEnabled ? R.string.puffin_account_sign_in_short_description_flash
                    : R.string.puffin_account_sign_in_short_description);
        }
        populateItems();
    }

    /**
     * The list is cleared first so that repeated calls never duplicate rows. A non-empty catalog
     * adds rows for indexes 0 to count minus 1.
     */
    private void populateItems() {
        iapList.removeAllViews();
        IapCatalog catalog = UpdateManager.getInstance().getCatalog();
        if (catalog != null && catalog.getCount() != 0) {
            for (int i = 0; i < catalog.getCount(); i++) {
                UpgradeItem item = new UpgradeItem(this, i);
                iapList.addView(item);
            }
            iapNotAvailable.setVisibility(View.GONE);
            iapItems.setVisibility(View.VISIBLE);
        } else {
            // With no catalog or an empty one, the flash item appears only for a signed-in user
            // with the edu or viral promotion on; the gift promotion does not count here.
            if (AccountPrefs.getState(getApplicationContext()) == AccountState.SIGNED_IN
                && (BrowserClient.getInstance().isEduPromotionEnabled() || BrowserClient.getInstance().isViralPromotionEnabled())) {
                // -1 stands for the flash promotion item
                UpgradeItem item = new UpgradeItem(this, -1);
                iapList.addView(item);
                iapNotAvailable.setVisibility(View.GONE);
                iapItems.setVisibility(View.VISIBLE);
            } else {
                iapNotAvailable.setVisibility(View.VISIBLE);
                iapItems.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static entry point so outside code can rebuild the list without touching account UI.
     */
    public static void refreshList(UpgradeActivity upgradeActivity) {
        upgradeActivity.populateItems();
    }
}
