/*
 * Part of the app-store billing stand-in (see UpdateManager): a purchase the store knows of.
 * No store is reached, so no purchase is ever known.
 */
package unnamed;

/**
 * A product bought, and when (milliseconds since 1970).
 */
public class PurchaseRecord {
    private final String sku;
    private final long purchaseTime;

    public PurchaseRecord(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
