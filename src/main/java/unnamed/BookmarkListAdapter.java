/*
 * Every answer is read from the cursor BookmarksListView holds at the moment of the call. Swapping
 * that cursor and calling notifyDataSetChanged is therefore all a refresh needs. Count, item and
 * id cope with a missing cursor.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvoro.puffin.BookmarkItemView;
import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.BookmarksListView;
import com.fenvoro.puffin.R;

/**
 * BookmarksListView's list adapter: one BookmarkItemView per row of the view's current cursor
 * (BookmarksDatabaseHelper's projection). Folders show the folder icon and no address, bookmarks
 * their favicon or the bookmark icon. In edit mode every row but the device folder (id 1) shows
 * its delete check box.
 */
public class BookmarkListAdapter extends BaseAdapter {
    private final BookmarksListView view;

    public BookmarkListAdapter(BookmarksListView view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        // A cursor not yet loaded, or one already closed, gives an empty list instead of a read
        // from a closed cursor.
        Cursor cursor = BookmarksListView.getCursor(view);
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = BookmarksListView.getCursor(view);
        // moveToPosition fails for an index outside the cursor's rows, and then no url is
        // returned.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX);
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = BookmarksListView.getCursor(view);
        if (cursor == null || !cursor.moveToPosition(position)) {
            // Without a row, the position itself serves as the id, so the list still gets a value.
            return position;
        }
        return cursor.getLong(BookmarksDatabaseHelper.COLUMN_ID_INDEX);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of another type is not reused; a fresh BookmarkItemView is made instead.
        BookmarkItemView itemView = convertView instanceof BookmarkItemView
                ? (BookmarkItemView) convertView : new BookmarkItemView(view.getContext());
        Cursor cursor = BookmarksListView.getCursor(view);
        // Relies on getCount having been positive, so the cursor is present and position is inside
        // it.
        cursor.moveToPosition(position);

        int id = cursor.getInt(BookmarksDatabaseHelper.COLUMN_ID_INDEX);
        boolean isFolder = cursor.getInt(BookmarksDatabaseHelper.COLUMN_IS_FOLDER_INDEX) == 1;
        itemView.setTitle(cursor.getString(BookmarksDatabaseHelper.COLUMN_TITLE_INDEX));
        itemView.setUrl(cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
        // For example, in edit mode the device folder (id 1) gets no check box while id 7 gets
        // one; outside edit mode no row does.
        itemView.setEditable(BookmarksListView.isEditMode(view) && id != BookmarksDatabaseHelper.DEVICE_FOLDER_ID);

        // Both branches set an icon, so a recycled row never keeps the icon of the row it showed
        // before.
        if (isFolder) {
            itemView.setUrlVisibility(View.GONE);
            itemView.setIconResource(R.drawable.bookmark_folder);
        } else {
            itemView.setUrlVisibility(View.VISIBLE);
            // The favicon blob is decoded again on each call; a null bitmap falls back to the
            // default bookmark icon.
            Bitmap favicon = BookmarksDatabaseHelper.convertBlobToBitmap(
                    cursor.getBlob(BookmarksDatabaseHelper.COLUMN_FAVICON_INDEX));
            if (favicon != null) {
                itemView.setIconBitmap(favicon);
            } else {
                itemView.setIconResource(R.drawable.bookmark_icon);
            }
        }
        return itemView;
    }
}
