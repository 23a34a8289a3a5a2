/*
 * Lists downloads for DownloadListView by reading the view's shared cursor, per-section counts,
 * date sorter and formats. Group positions cover only non-empty sections: callRealGroupIndex turns
 * a position into a DateSorter section index and callAddGroupOffset turns a group and child into a
 * cursor row, which row seeks before each read. The detail line's suffix follows the status
 * column: failed and cloud-storage downloads get a label, other unfinished ones a percentage when
 * the size is known, completed ones nothing.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvoro.puffin.DownloadListView;
import com.fenvoro.puffin.R;

import java.util.Date;

/**
 * DownloadListView's adapter: one group per non-empty DateSorter day section, labelled with the
 * section's name, holding that section's downloads in cursor order (DownloadDatabase.COLUMNS). A
 * row shows the file name over its date and time and, unless completed, how far it got.
 * Observers are kept in the view's observer list, which the view notifies after a reload.
 */
public class DownloadPanelAdapter extends BaseExpandableListAdapter {
    private final DownloadListView view;

    public DownloadPanelAdapter(DownloadListView view) {
        this.view = view;
    }

    /**
     * Returns the shared cursor already moved, so each caller reads it before the next seek.
     */
    private Cursor row(int groupPosition, int childPosition) {
        Cursor cursor = DownloadListView.getCursor(view);
        cursor.moveToPosition(DownloadListView.callAddGroupOffset(view, groupPosition, childPosition));
        return cursor;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        DownloadListView.getObservers(view).add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        DownloadListView.getObservers(view).remove(observer);
    }

    @Override
    public int getGroupCount() {
        return DownloadListView.getGroupCount(view);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The position is mapped to its real section index before the counts array is indexed.
        return DownloadListView.getGroupCounts(view)[DownloadListView.callRealGroupIndex(view, groupPosition)];
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The section name is a CharSequence, which getGroupView casts it to.
        return DownloadListView.getDateSorter(view).getLabel(DownloadListView.callRealGroupIndex(view, groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return row(groupPosition, childPosition).getString(1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Column 0 is _id, so child ids follow the database row across reloads.
        return row(groupPosition, childPosition).getLong(0);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new label is inflated.
        TextView label = convertView instanceof TextView ? (TextView) convertView
                : (TextView) DownloadListView.getInflater(view).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        label.setText((CharSequence) getGroup(groupPosition));
        label.setTextColor(0xFFFFFFFF);
        return label;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The two-line layout supplies text1 for the name and text2 for the detail.
        View item = convertView != null ? convertView
                : DownloadListView.getInflater(view).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        Cursor cursor = row(groupPosition, childPosition);
        TextView name = (TextView) item.findViewById(android.R.id.text1);
        TextView detail = (TextView) item.findViewById(android.R.id.text2);
        name.setText(cursor.getString(1));
        // Colors are set on every bind, recycled or new.
        name.setTextColor(0xFFFFFFFF);
        detail.setTextColor(0xFFB0B0B0);

        Date date = new Date(cursor.getLong(4));
        StringBuilder text = new StringBuilder();
        // Date and time come from column 4 through the view's two formats, joined by a space.
        text.append(DownloadListView.getDateFormat(view).format(date)).append(' ')
                .append(DownloadListView.getTimeFormat(view).format(date));
        String status = cursor.getString(7);
        Context context = view.getContext();
        // Two spaces separate the date and time from any status suffix.
        if (DownloadStatus.FAILED.name().equals(status)) {
            text.append("  ").append(context.getString(R.string.download_unsuccessful));
        } else if (DownloadStatus.IN_PROGRESS_TO_CLOUD_STORAGE.name().equals(status)) {
            text.append("  ").append(context.getString(R.string.download_in_progress_to_cloud_storage));
        } else if (!DownloadStatus.COMPLETE.name().equals(status)) {
            long size = cursor.getLong(5);
            long current = cursor.getLong(6);
            // Size -1 (unknown) or 0 adds no percentage; 750 of 3000 bytes appends 75000 / 3000 =
            // 25%.
            if (size > 0) {
                text.append("  ").append(current * 100 / size).append('%');
            }
        }
        // The builder is set as the text in one call, after every part is appended.
        detail.setText(text);
        return item;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
