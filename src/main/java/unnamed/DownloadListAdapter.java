/*
 * Shows the download manager's downloads grouped by day, reading all of its data from state the
 * activity owns: the cursor, the per-day counts, the date sorter, the formats and the observer
 * list. Group positions count only days with downloads, so findBucket turns a position into a
 * DateSorter bucket and getBucketOffset turns a group and child into a cursor row. moveTo seeks
 * the shared cursor before each read, and views bind straight from it, which is why getGroup and
 * getChild hold nothing and return null.
 */
package unnamed;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.DownloadManagerActivity;
import com.fenvoro.puffin.R;

import java.util.Date;

/**
 * The download manager's list: one group per day that has downloads (DateSorter's days, newest
 * first), one child per download with its name and where it stands: its date, or its time when
 * it is from today, once done; "failed"; or how far it got. Observers are kept by the activity,
 * which tells them when it reloads the downloads.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter {
    private final DownloadManagerActivity activity;

    public DownloadListAdapter(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Observers go into the activity's list, so any notification reaches them only through that
     * list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        DownloadManagerActivity.getObservers(activity).add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        DownloadManagerActivity.getObservers(activity).remove(observer);
    }

    @Override
    public int getGroupCount() {
        return DownloadManagerActivity.getNonEmptyBucketCount(activity);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position is first mapped to its DateSorter bucket, and that bucket's count is
        // the number of children.
        return DownloadManagerActivity.getBucketCounts(activity)[DownloadManagerActivity.findBucket(activity, groupPosition)];
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The row's _id is read at the activity's id column index, so a child keeps its id across
     * reloads, as hasStableIds promises.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Cursor cursor = moveTo(groupPosition, childPosition);
        return cursor.getLong(DownloadManagerActivity.getIdColumnIndex(activity));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Colors are set only when inflating; a recycled view already has them.
        if (convertView == null) {
            convertView = DownloadManagerActivity.getInflater(activity)
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            ((TextView) convertView).setTextColor(0xFFFFFFFF);
        }
        // The label comes from the real bucket, not the position, because empty days have no
        // group.
        int bucket = DownloadManagerActivity.findBucket(activity, groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(DownloadManagerActivity.getDateSorter(activity).getLabel(bucket));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = DownloadManagerActivity.getInflater(activity)
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(0xFFFFFFFF);
            ((TextView) convertView.findViewById(android.R.id.text2)).setTextColor(0xFFB0B0B0);
        }
        // Column 1 is the file name; describe reads the same seeked row.
        Cursor cursor = moveTo(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(cursor.getString(1));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(describe(cursor));
        return convertView;
    }

    /**
     * Status text from column 7 status, 5 size, 6 bytes received and 4 date, checked in that
     * order: complete, failed, then progress.
     */
    private String describe(Cursor cursor) {
        String status = cursor.getString(7);
        long size = cursor.getLong(5);
        long received = cursor.getLong(6);
        if (DownloadStatus.COMPLETE.name().equals(status)) {
            Date date = new Date(cursor.getLong(4));
            // A completed download from before the start of today shows its date, one from today
            // only its time.
            if (date.before(LemonUtilities.getStartOfToday())) {
                return DownloadManagerActivity.getDateFormat(activity).format(date);
            }
            return DownloadManagerActivity.getTimeFormat(activity).format(date);
        }
        if (DownloadStatus.FAILED.name().equals(status)) {
            return activity.getString(R.string.download_unsuccessful);
        }
        if (size > 0) {
            // Integer percent: 524288 received of 2097152 gives 52428800 / 2097152 = 25%.
            return (int) (received * 100 / size) + "%";
        }
        // With the size unknown (-1) or 0, the bytes received show in whole KB: 1536000 bytes
        // gives 1500 KB.
        return received / 1024 + " KB";
    }

    /**
     * The cursor is shared, so callers read from it before any other seek moves it.
     */
    private Cursor moveTo(int groupPosition, int childPosition) {
        Cursor cursor = DownloadManagerActivity.getCursor(activity);
        cursor.moveToPosition(DownloadManagerActivity.getBucketOffset(activity, groupPosition, childPosition));
        return cursor;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
