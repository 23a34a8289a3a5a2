/*
 * Shows the tabs of synced devices in a transparent ListView fed by SyncChromeAdapter.
 * setDeviceInfo stores the device array and rebuilds rows, giving each device one header row and
 * enough rows to hold its tabs in columns whose count depends on the current orientation. The rows
 * and the running item index are exposed through static getters.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenvoro.lemon_java.SyncChromeDeviceInfo;

import java.util.ArrayList;

import unnamed.BrowserControlListener;
import unnamed.ColumnItem;
import unnamed.SyncChromeAdapter;

public class SyncChromeView extends FrameLayout {
    private ArrayList rows;
    SyncChromeAdapter adapter;
    public SyncChromeDeviceInfo[] deviceInfos = null;
    ListView listView;
    private int itemIndex = 0;
    public BrowserControlListener browserControlListener;

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        this.browserControlListener = listener;
    }

    public void setDeviceInfo(SyncChromeDeviceInfo[] deviceInfos) {
        this.deviceInfos = deviceInfos;
        rebuildRows();
    }

    public static int getItemIndex(SyncChromeView instance) {
        return instance.itemIndex;
    }

    public static ArrayList getRows(SyncChromeView instance) {
        return instance.rows;
    }

    public SyncChromeView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        this.listView = new ListView(context);
        this.listView.setBackgroundColor(Color.TRANSPARENT);
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        this.listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        this.listView.setDividerHeight(1);
        this.listView.setPadding(20, 20, 0, 20);
        this.adapter = new SyncChromeAdapter(this, null);
        this.listView.setAdapter(this.adapter);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(this.listView, params);
    }

    /**
     * Orientation is read at rebuild time, so the column count matches the orientation only when
     * this runs. A null device array keeps the previous rows, which are null before the first
     * rebuild, but the adapter is still notified.
     */
    public void rebuildRows() {
        Configuration configuration = getResources().getConfiguration();
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.deviceInfos != null) {
            this.itemIndex = 0;
            this.rows = new ArrayList();
            // Each row stores its type (0 for the header, 1 for tabs), its device index, and
            // itemIndex, which is the position of that device's header in rows. In portrait, a
            // first device with 5 titles gives ceil(5/2)=3 tab rows at positions 1 to 3, so the
            // next header sits at 4. A device with no titles gets only its header.
            for (int i = 0; i < this.deviceInfos.length; i++) {
                // one header row per device, then rows of three (landscape) or two (portrait) tabs
                this.rows.add(new ColumnItem(this, 0, i, this.itemIndex));
                int numTabs = 0;
                if (landscape) {
                    numTabs = (int) (0 + Math.ceil(((double) this.deviceInfos[i].mTitles.length) / 3.0d));
                } else {
                    numTabs = (int) (0 + Math.ceil(((double) this.deviceInfos[i].mTitles.length) / 2.0d));
                }
                for (int j = 0; j < numTabs; j++) {
                    this.rows.add(new ColumnItem(this, 1, i, this.itemIndex));
                }
                this.itemIndex++;
                this.itemIndex += numTabs;
            }
        }
        this.adapter.notifyDataSetChanged();
    }
}
