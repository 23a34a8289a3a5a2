/*
 * Part of the app-store billing stand-in (see UpdateManager): the store's list of in-app
 * products. No store is reached; a catalog exists only where a test builds one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The products on offer, in the store's order.
 */
public class IapCatalog {
    private final List<IapDetails> items;

    public IapCatalog(IapDetails... items) {
        this.items = new ArrayList<IapDetails>(Arrays.asList(items));
    }

    public int getCount() {
        return items.size();
    }

    public IapDetails getDetails(int index) {
        return items.get(index);
    }
}
