/*
 * Part of the app-store billing stand-in (see UpdateManager): an in-app product as the store's
 * catalog describes it. No store is reached; products exist only where a test puts them.
 */
package unnamed;

/**
 * One product of the store's catalog, with the icon and the billing period (a string resource)
 * the upgrade screen shows for it.
 */
public class IapDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final int iconResource;
    private final int periodStringResource;

    public IapDetails(String sku, String title, String description, String price, int iconResource,
            int periodStringResource) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.iconResource = iconResource;
        this.periodStringResource = periodStringResource;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getPeriodStringResource() {
        return periodStringResource;
    }
}
