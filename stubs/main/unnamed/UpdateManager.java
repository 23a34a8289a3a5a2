/*
 * Stand-in for the app store's in-app billing (catalog, purchases, purchase flow), which cannot
 * be reached from this build. It answers "not paid": the store offers no catalog and knows no
 * purchase, and a purchase started here buys nothing. Only a test's own call (setCatalog) puts a
 * catalog in place; no purchase is ever known.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade screens' view of the store: what is on offer and what was bought. Screens hear of
 * changes through their listener (one) or callbacks (any number).
 */
public class UpdateManager {
    /** Told when the catalog or the purchases changed. */
    public interface Listener {
        void onUpdated();
    }

    private static final UpdateManager instance = new UpdateManager();

    private IapCatalog catalog;
    private Listener listener;
    private final List<Listener> callbacks = new ArrayList<Listener>();

    public static UpdateManager getInstance() {
        return instance;
    }

    /** The store's catalog; null, as no store answers. */
    public IapCatalog getCatalog() {
        return catalog;
    }

    public IapDetails getDetails(int index) {
        return catalog.getDetails(index);
    }

    public int getIconResource(int index) {
        return catalog.getDetails(index).getIconResource();
    }

    public int getPeriodStringResource(int index) {
        return catalog.getDetails(index).getPeriodStringResource();
    }

    /** The purchase of this product: null, as nothing is bought. */
    public PurchaseRecord getPurchase(String sku) {
        return null;
    }

    /** No purchase flow is ever started here, so no result is this manager's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void registerCallback(Listener callback) {
        callbacks.add(callback);
    }

    /** Buying the product at this catalog index: the store cannot be reached, so nothing is bought. */
    public void purchase(Activity activity, int index) {
    }

    /** Asks the store again what was bought; no store answers, so the screens just redraw. */
    public void refreshPurchases() {
        notifyUpdated();
    }

    /** For tests: the catalog the store would offer. */
    public void setCatalog(IapCatalog catalog) {
        this.catalog = catalog;
        notifyUpdated();
    }

    private void notifyUpdated() {
        if (listener != null) {
            listener.onUpdated();
        }
        for (Listener callback : new ArrayList<Listener>(callbacks)) {
            callback.onUpdated();
        }
    }
}
