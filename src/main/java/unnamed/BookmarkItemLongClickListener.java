package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.BookmarksListView;
import com.fenvoro.puffin.R;

/**
 * BookmarksListView's row long-click listener: opens the edit panel for the bookmark or folder
 * with its title, address, id and folder flag. The device folder is read-only. Edit mode leaves
 * long presses to the list.
 */
public class BookmarkItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final BookmarksListView view;

    public BookmarkItemLongClickListener(BookmarksListView view) {
        this.view = view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        if (BookmarksListView.isEditMode(view)) {
            return false;
        }
        Cursor cursor = BookmarksListView.getCursor(view);
        if (cursor == null || !cursor.moveToPosition(position)) {
            return false;
        }
        int rowId = cursor.getInt(BookmarksDatabaseHelper.COLUMN_ID_INDEX);
        if (rowId == BookmarksDatabaseHelper.DEVICE_FOLDER_ID) {
            Toast.makeText(view.getContext(), R.string.read_only_folder, Toast.LENGTH_LONG).show();
            return true;
        }
        MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.EDIT_BOOKMARK);
        request.putString("title", cursor.getString(BookmarksDatabaseHelper.COLUMN_TITLE_INDEX));
        request.putString("url", cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
        request.putInt("id", rowId);
        request.putInt("isFolder", cursor.getInt(BookmarksDatabaseHelper.COLUMN_IS_FOLDER_INDEX));
        BookmarksListView.getCallback(view).navigateMenu(request);
        return true;
    }
}
