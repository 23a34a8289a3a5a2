package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.fenvoro.puffin.DownloadManagerActivity;

/**
 * A long press on a download in the download manager takes it off the list; a download still
 * running stops (it checks its row as it goes). Day headers are left to the list.
 */
public class DownloadLongClickListener implements AdapterView.OnItemLongClickListener {
    private final DownloadManagerActivity activity;

    public DownloadLongClickListener(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        long packed = DownloadManagerActivity.getListView(activity).getExpandableListPosition(position);
        if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return false;
        }
        Cursor cursor = DownloadManagerActivity.getCursor(activity);
        cursor.moveToPosition(DownloadManagerActivity.getBucketOffset(activity,
                ExpandableListView.getPackedPositionGroup(packed),
                ExpandableListView.getPackedPositionChild(packed)));
        long rowId = cursor.getLong(DownloadManagerActivity.getIdColumnIndex(activity));
        DownloadDatabase.getInstance(activity.getApplicationContext()).delete(rowId);
        DownloadManagerActivity.refresh(activity);
        return true;
    }
}
