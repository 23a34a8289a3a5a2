/*
 * Builds one row of the upgrade list from an index. -1 means the flash promotion item, and any
 * other index is a catalog entry in UpdateManager. The constructor picks the texts and the action
 * listener from the current state. For catalog rows, an existing purchase record is checked first,
 * then a cached expiry for the matching subscription, and otherwise a subscribe offer with price
 * and period is shown. Cached expiries from BrowserClient are in seconds and are multiplied by
 * 1000 to build a Date. The static getIndex lets outside code recover which entry a row stands
 * for.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.IapDetails;
import unnamed.PurchaseRecord;
import unnamed.AccountPrefs;
import unnamed.AccountState;
import unnamed.UpdateManager;
import unnamed.ItemJoinPromotionListener;
import unnamed.ItemFlashExpirationListener;
import unnamed.ItemCheckAccountListener;
import unnamed.ItemExpirationListener;
import unnamed.ItemSubscribedListener;
import unnamed.ItemSubscribeListener;

public class UpgradeItem extends FrameLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView purchaseDateView;
    private TextView actionButton;
    private TextView joinPromotionButton;
    private int index;

    public UpgradeItem(Activity activity, int index) {
        super(activity);
        // Inflating into this frame makes the findViewById calls below search inside this row.
        LayoutInflater.from(activity).inflate(R.layout.upgrade_item, this);

        iconView = (ImageView) findViewById(R.id.upgrade_icon);
        titleView = (TextView) findViewById(R.id.upgrade_title);
        descriptionView = (TextView) findViewById(R.id.upgrade_description);
        purchaseDateView = (TextView) findViewById(R.id.upgrade_purchase_date);
        actionButton = (TextView) findViewById(R.id.upgrade_button);
        joinPromotionButton = (TextView) findViewById(R.id.join_promotion_button);

        this.index = index;
        // The join button always gets its listener, but this class only ever sets it VISIBLE; its
        // starting visibility comes from the layout.
        joinPromotionButton.setOnClickListener(new ItemJoinPromotionListener(this));

        // -1 stands for the flash promotion item
        if (this.index == -1) {
            iconView.setImageResource(R.drawable.inapp_flash);
            titleView.setText(R.string.iap_flash_title);
            descriptionView.setText(R.string.iap_flash_description);
            purchaseDateView.setVisibility(GONE);

            BrowserClient browserClient = BrowserClient.getInstance();
            long expirationTime = browserClient.getCachedPuffinAccountExpireTimeNativeCallback("puffin_account_flash");
            // The expiry is compared in seconds. For example, 1,700,000,000 becomes a Date of
            // 1,700,000,000,000 ms, shown as a short date and time.
            if (expirationTime > System.currentTimeMillis() / 1000) {
                purchaseDateView.setVisibility(GONE);
                Date expireDate = new Date(expirationTime * 1000);
                actionButton.setText(getContext().getString(R.string.expiration_time) + ": " +
                        DateFormat.getDateInstance(DateFormat.SHORT).format(expireDate) + " " +
                        DateFormat.getTimeInstance(DateFormat.SHORT).format(expireDate));
                actionButton.setOnClickListener(new ItemFlashExpirationListener(this));
            } else {
                // With no active flash period, the button offers an account check and the
                // join-promotion button is shown.
                actionButton.setText(R.string.check_google_account);
                actionButton.setOnClickListener(new ItemCheckAccountListener(this));
                joinPromotionButton.setVisibility(View.VISIBLE);
            }
        } else {
            IapDetails item = UpdateManager.getInstance().getDetails(index);
            iconView.setImageResource(UpdateManager.getInstance().getIconResource(index));
            titleView.setText(item.getTitle());
            descriptionView.setText(item.getDescription());
            Log.e("lemon_java", "details.getDescription()=" + item.getDescription());

            BrowserClient browserClient = BrowserClient.getInstance();
            // Stays 0 when the SKU matches neither keyword, so such an item can never reach the
            // expiry branch. Because flash_subscription is tested first, a SKU containing both
            // keywords uses the flash expiry.
            long expirationTime = 0;
            if (item.getSku().contains("flash_subscription")) {
                expirationTime = browserClient.getCachedPuffinAccountExpireTimeNativeCallback("puffin_account_flash");
            } else if (item.getSku().contains("download_subscription")) {
                expirationTime = browserClient.getCachedPuffinAccountExpireTimeNativeCallback("puffin_account_download");
            }
            long now = System.currentTimeMillis() / 1000;
            PurchaseRecord record = UpdateManager.getInstance().getPurchase(item.getSku());
            // A purchase record takes precedence over any cached expiry.
            if (record != null) {
                purchaseDateView.setVisibility(VISIBLE);
                Calendar purchaseTime = Calendar.getInstance();
                purchaseTime.setTimeInMillis(record.getPurchaseTime());
                // Calendar.MONTH counts from zero, so one is added; a purchase in March shows
                // month 3. Parts are joined as year/month/day without zero padding.
                purchaseDateView.setText(getContext().getString(R.string.purchase_data) + ": " + purchaseTime.get(Calendar.YEAR)+"/"+(purchaseTime.get(Calendar.MONTH)+1) + "/" + purchaseTime.get(Calendar.DAY_OF_MONTH));
                actionButton.setText(R.string.subscribed);
                actionButton.setOnClickListener(new ItemSubscribedListener(this, activity));
            } else if (expirationTime > now) {
                purchaseDateView.setVisibility(GONE);
                Date expireDate = new Date(expirationTime * 1000);
                actionButton.setText(getContext().getString(R.string.expiration_time) + ": " +
                        DateFormat.getDateInstance(DateFormat.SHORT).format(expireDate) + " " +
                        DateFormat.getTimeInstance(DateFormat.SHORT).format(expireDate));
                actionButton.setOnClickListener(new ItemExpirationListener(this));
            } else {
                purchaseDateView.setVisibility(GONE);
                // The label reads subscribe text followed by price and period in parentheses, for
                // example "(price/period)".
                actionButton.setText(getContext().getString(R.string.subscribe) + "(" + item.getPrice() + "/" + getContext().getString(UpdateManager.getInstance().getPeriodStringResource(index)) + ")");
                // This tests for "flash" anywhere in the SKU, which is broader than the
                // "flash_subscription" test used for the expiry.
                if (item.getSku().contains("flash") && AccountPrefs.getState(getContext().getApplicationContext()) == AccountState.SIGNED_IN
                        && (browserClient.isEduPromotionEnabled() || browserClient.isViralPromotionEnabled())) {
                    joinPromotionButton.setVisibility(View.VISIBLE);
                    // Promotion type 1 switches the join text to the renew wording; other types
                    // keep the layout's text.
                    if (BrowserClient.getInstance().getPuffinAccountPromotionType() == 1) {
                        joinPromotionButton.setText(R.string.puffin_account_renew_description);
                    }
                }
                actionButton.setOnClickListener(new ItemSubscribeListener(this, activity));
            }
        }
    }

    /**
     * Static accessor so listeners and other outside code can read the row's index, which is -1
     * for the flash promotion item.
     */
    public static int getIndex(UpgradeItem item) {
        return item.index;
    }

}
