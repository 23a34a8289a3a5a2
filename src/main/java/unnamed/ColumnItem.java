package unnamed;

import com.fenvoro.lemon_java.SyncChromeDeviceInfo;
import com.fenvoro.puffin.SyncChromeView;

/**
 * One row of SyncChromeView's list: a device header (column 0) or a row of that device's tabs
 * (column 1). index is the device's index in the view's device list, itemIndex the list position
 * of the device's header row, so a tab row at position p holds the device's tab row
 * p - itemIndex - 1.
 */
public class ColumnItem {
    private final SyncChromeView view;
    public final int column;
    public final int index;
    public final int itemIndex;

    public ColumnItem(SyncChromeView view, int column, int index, int itemIndex) {
        this.view = view;
        this.column = column;
        this.index = index;
        this.itemIndex = itemIndex;
    }

    public boolean isHeader() {
        return column == 0;
    }

    public SyncChromeDeviceInfo getDevice() {
        return view.deviceInfos[index];
    }
}
