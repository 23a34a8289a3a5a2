/*
 * Stand-in for the app store's in-app billing as the main screen uses it (buying the upgrade),
 * which cannot be reached from this build. It answers "not paid": a purchase started here buys
 * nothing, and no activity result is its own.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The upgrade purchase of the main screen.
 */
public class BillingHelper {
    public BillingHelper(Activity activity) {
    }

    /** Starts buying the upgrade: the store cannot be reached, so nothing is bought. */
    public void purchase(Activity activity) {
    }

    /** No purchase flow is ever started here, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
