package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.fenvoro.puffin.DownloadListView;

/**
 * DownloadListView's long-click listener: a long press on a download takes it off the list (a
 * running download stops, as it checks its row as it goes). Day headers are left to the list.
 */
public class DownloadItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final DownloadListView view;

    public DownloadItemLongClickListener(DownloadListView view) {
        this.view = view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        long packed = DownloadListView.getListView(view).getExpandableListPosition(position);
        if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return false;
        }
        Cursor cursor = DownloadListView.getCursor(view);
        cursor.moveToPosition(DownloadListView.callAddGroupOffset(view,
                ExpandableListView.getPackedPositionGroup(packed),
                ExpandableListView.getPackedPositionChild(packed)));
        DownloadDatabase.getInstance(view.getContext()).delete(cursor.getLong(0));
        DownloadListView.callReload(view);
        return true;
    }
}
