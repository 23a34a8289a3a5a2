/*
 * Reads the shared UpdateManager on every call instead of keeping its own copy, so a
 * notifyDataSetChanged after the catalog changes shows the new state. Rows use the platform's
 * two-line list layout, with the title above the price.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoro.puffin.UpgradeView;

/**
 * The upgrade page's list: one row per product of the store's catalog, with its title and price.
 */
public class UpgradeAdapter extends BaseAdapter {
    private final UpgradeView view;

    public UpgradeAdapter(UpgradeView view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        // No catalog yet gives an empty list rather than an error.
        IapCatalog catalog = UpdateManager.getInstance().getCatalog();
        return catalog == null ? 0 : catalog.getCount();
    }

    @Override
    public Object getItem(int position) {
        return UpdateManager.getInstance().getDetails(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row's position, so it follows the catalog's current order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row already has its layout inflated, so only its two texts are set below.
            convertView = view.inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        IapDetails details = UpdateManager.getInstance().getDetails(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(details.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(details.getPrice());
        return convertView;
    }
}
