/*
 * Serves the device and tab rows of the sync view to a list. It reads the row list from the
 * SyncChromeView again on every call and keeps no copy. Each row is a ColumnItem, and its header
 * flag picks one of two view types. A tab row works out which of its device's titles it shows from
 * its own position, the item's itemIndex and a column count that depends on orientation.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.SyncChromeDeviceInfo;
import com.fenvoro.puffin.SyncChromeView;

import java.util.ArrayList;

/**
 * SyncChromeView's adapter over the view's rows: a device header shows the device's name, a tab
 * row shows two (portrait) or three (landscape) of the device's open tabs by title. Tapping a tab
 * loads its address through the view's browser control listener.
 */
public class SyncChromeAdapter extends BaseAdapter {
    /**
     * The view is the source of the rows and of the browser control listener, and it is also the
     * context for every TextView made here.
     */
    private final SyncChromeView view;

    /** The second argument is unused; SyncChromeView passes null. */
    public SyncChromeAdapter(SyncChromeView view, Object unused) {
        this.view = view;
    }

    private ArrayList rows() {
        return SyncChromeView.getRows(view);
    }

    @Override
    public int getCount() {
        // A null row list counts as no rows, so the list stays empty.
        return rows() == null ? 0 : rows().size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // These types match the two kinds of view built in getView, so the list only hands back a
        // recycled header for a header and a recycled row for a row.
        return ((ColumnItem) rows().get(position)).isHeader() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The rows themselves cannot be selected; a click reaches only the listener set on each
        // tab's TextView.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColumnItem item = (ColumnItem) rows().get(position);
        SyncChromeDeviceInfo device = item.getDevice();
        if (item.isHeader()) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(view.getContext());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setPadding(0, 20, 0, 10);
            header.setText(device.mDeviceName);
            return header;
        }
        // This is read on every bind, so after a rotation the same row shows a different number of
        // tabs.
        int perRow = view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(view.getContext());
        // A recycled row still holds the tabs from its last bind, and without this step they would
        // pile up.
        row.removeAllViews();
        row.setOrientation(LinearLayout.HORIZONTAL);
        // For example, with itemIndex 4, position 6 and three columns, first is (6 - 4 - 1) * 3 =
        // 3, so the row shows tabs 3 to 5.
        int first = (position - item.itemIndex - 1) * perRow;
        for (int i = 0; i < perRow; i++) {
            TextView tab = new TextView(view.getContext());
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setPadding(0, 10, 20, 10);
            int tabIndex = first + i;
            // Slots past the last title stay blank and have no click listener. The url is read at
            // the same index, so mUrls needs at least as many entries as mTitles.
            if (tabIndex < device.mTitles.length) {
                tab.setText(device.mTitles[tabIndex]);
                final String url = device.mUrls[tabIndex];
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.browserControlListener.loadUrl(url);
                    }
                });
            }
            // Width 0 with weight 1 splits the row into equal columns, so blank slots keep the
            // columns lined up.
            row.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return row;
    }
}
