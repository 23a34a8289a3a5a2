package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.BookmarksListView;

/**
 * BookmarksListView's row click listener. In edit mode the list itself toggles the row's check
 * box. Otherwise a folder is opened, and a bookmark is loaded in the current tab and the menu
 * closed.
 */
public class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    private final BookmarksListView view;

    public BookmarkItemClickListener(BookmarksListView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (BookmarksListView.isEditMode(view)) {
            return;
        }
        Cursor cursor = BookmarksListView.getCursor(view);
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        if (cursor.getInt(BookmarksDatabaseHelper.COLUMN_IS_FOLDER_INDEX) == 1) {
            BookmarksListView.callOpenFolder(view, cursor.getInt(BookmarksDatabaseHelper.COLUMN_ID_INDEX));
        } else {
            BrowserControlListener callback = BookmarksListView.getCallback(view);
            callback.loadUrl(cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
            callback.closeMenu();
        }
    }
}
