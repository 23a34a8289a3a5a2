/*
 * Maps HistoryListView's single history cursor onto an expandable list. A group position counts
 * only non-empty day buckets and is turned into a DateSorter bucket index by view.toGroupIndex. A
 * group and child pair is turned into a cursor row by view.toFlatPosition. Each child method moves
 * the shared cursor to that row before reading, so after any call the cursor sits wherever the
 * last lookup left it.
 */
package unnamed;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DateSorter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvoro.puffin.BookmarkItemView;
import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.HistoryListView;
import com.fenvoro.puffin.R;

/**
 * HistoryListView's adapter: one group per non-empty DateSorter day bucket, labelled with the
 * bucket's name, holding that bucket's history rows (title, address and favicon) in cursor order.
 * Observers are kept in the view's observer list, which the view notifies after a refresh.
 */
public class HistoryListAdapter extends BaseExpandableListAdapter {
    private final HistoryListView view;

    public HistoryListAdapter(HistoryListView view) {
        this.view = view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go into the view's list instead of the base class's observable, so calling
        // notifyDataSetChanged on this adapter reaches none of them.
        HistoryListView.getObservers(view).add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        HistoryListView.getObservers(view).remove(observer);
    }

    @Override
    public int getGroupCount() {
        return HistoryListView.getNonEmptyGroupCount(view);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The position is converted first because getGroupCounts is indexed by DateSorter bucket,
        // and getGroup uses the same bucket index for its label.
        return HistoryListView.getGroupCounts(view)[view.toGroupIndex(groupPosition)];
    }

    @Override
    public Object getGroup(int groupPosition) {
        return HistoryListView.getDateSorter(view).getLabel(view.toGroupIndex(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Cursor cursor = HistoryListView.getCursor(view);
        // If the cursor cannot reach the row, the child is null, and no address is given for it.
        if (!cursor.moveToPosition(view.toFlatPosition(groupPosition, childPosition))) {
            return null;
        }
        return cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Cursor cursor = HistoryListView.getCursor(view);
        // If the row cannot be reached, the child position is the id. Otherwise the id is read
        // from the column index that the view supplies, which keeps ids stable across cursor
        // reloads.
        if (!cursor.moveToPosition(view.toFlatPosition(groupPosition, childPosition))) {
            return childPosition;
        }
        return cursor.getLong(HistoryListView.getIdColumn(view));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled TextView is reused. Otherwise the platform's one-line expandable item layout
        // is inflated without attaching it to the parent.
        TextView label = convertView instanceof TextView ? (TextView) convertView
                : (TextView) HistoryListView.getInflater(view).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        label.setText((CharSequence) getGroup(groupPosition));
        // Opaque white in ARGB, set on every bind so a reused label keeps no other color.
        label.setTextColor(0xFFFFFFFF);
        return label;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled BookmarkItemView is reused; any other convertView is ignored and a new item
        // is built.
        BookmarkItemView item = convertView instanceof BookmarkItemView
                ? (BookmarkItemView) convertView : new BookmarkItemView(view.getContext());
        Cursor cursor = HistoryListView.getCursor(view);
        // If the row cannot be reached, a reused item keeps the title, address and icon it last
        // showed.
        if (cursor.moveToPosition(view.toFlatPosition(groupPosition, childPosition))) {
            item.setTitle(cursor.getString(BookmarksDatabaseHelper.COLUMN_TITLE_INDEX));
            item.setUrl(cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
            Bitmap favicon = BookmarksDatabaseHelper.convertBlobToBitmap(
                    cursor.getBlob(BookmarksDatabaseHelper.COLUMN_FAVICON_INDEX));
            // A null bitmap from the stored blob falls back to the default bookmark icon, so a
            // reused item never keeps a previous row's favicon.
            if (favicon != null) {
                item.setIconBitmap(favicon);
            } else {
                item.setIconResource(R.drawable.bookmark_icon);
            }
        }
        return item;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row is selectable, so every row is enabled and its taps reach the child click
        // listener.
        return true;
    }
}
