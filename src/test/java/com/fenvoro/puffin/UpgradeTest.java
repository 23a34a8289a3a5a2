/*
 * Checks the upgrade screen and the upgrade button against UpdateManager, one instance whose
 * catalog says what the store offers. With no catalog the screen shows its "not available" view;
 * setting a catalog while the screen is open fills the list and hides that view. Asking to upgrade
 * with no subscription opens nothing, while a subscription cached under the older key brings up a
 * dialog whose positive button opens the upgrade screen.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.IapCatalog;
import unnamed.IapDetails;
import unnamed.UpdateManager;

/** Upgrade screen and upgrade button, with the store stand-in answering "not paid". */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * The catalog lives on in the single UpdateManager instance, so each test's catalog is cleared
     * here before the next test runs.
     */
    @After
    public void noCatalog() {
        UpdateManager.getInstance().setCatalog(null);
    }

    @Test
    public void upgradeScreenListsWhatTheStoreOffersAndNothingWithoutIt() {
        BrowserHost.start();
        // setup takes the screen through create, start and resume, so its views are laid out
        // before the first check.
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iap_not_available).getVisibility());

        // Only a test puts a catalog in the store stand-in.
        UpdateManager.getInstance().setCatalog(new IapCatalog(new IapDetails("flash_subscription_1m",
                "Flash", "Flash content", "1.99", R.drawable.inapp_flash, R.string.later)));
        // The list is read after the catalog is set, on the same screen, so the screen must react
        // to the change without being built again.
        LinearLayout list = screen.findViewById(R.id.iap_list);
        TextView button = list.getChildAt(0).findViewById(R.id.upgrade_button);

        assertEquals(View.GONE, screen.findViewById(R.id.iap_not_available).getVisibility());
        // Built as the subscribe text, then in brackets the price, a slash and the text for the
        // period resource from the catalog entry.
        assertEquals(screen.getString(R.string.subscribe) + "(1.99/" + screen.getString(R.string.later) + ")",
                button.getText().toString());
    }

    @Test
    public void upgradeWithoutASubscriptionGoesToTheStoreWhichBuysNothing() {
        LemonActivity main = BrowserHost.start();

        main.onUpgradeRequested(); // the engine's request; the menu's Upgrade calls showUpgrade the same way

        // No dialog and no started activity: with no catalog and no subscription, the request
        // shows nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void upgradeButtonOfASubscribedUserOffersToCheckTheSubscription() {
        LemonActivity main = BrowserHost.start();
        // A subscription cached by an older version, under its old key.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("flashSubscripbed", true).commit();

        main.showUpgrade();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button closes the first dialog and leads to the next step.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();

        // The dialog kept in dialog is checked after the click, and its title is the "already
        // upgraded" text.
        assertEquals(main.getString(R.string.already_upgrade_title), shadowOf(dialog).getTitle().toString());
        assertEquals(UpgradeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
