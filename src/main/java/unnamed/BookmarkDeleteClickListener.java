package unnamed;

import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.BookmarksListView;

/**
 * BookmarksListView's delete button click listener. Outside edit mode it enters edit mode; in
 * edit mode (where the button shows "done") it removes the checked rows and leaves edit mode.
 * The device folder is never removed.
 */
public class BookmarkDeleteClickListener implements View.OnClickListener {
    private final BookmarksListView view;

    public BookmarkDeleteClickListener(BookmarksListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (!BookmarksListView.isEditMode(view)) {
            BookmarksListView.callEnterEditMode(view);
            return;
        }
        ListView listView = BookmarksListView.getListView(view);
        Cursor cursor = BookmarksListView.getCursor(view);
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        long[] ids = new long[cursor == null || checked == null ? 0 : checked.size()];
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                long id = cursor.getLong(BookmarksDatabaseHelper.COLUMN_ID_INDEX);
                if (id != BookmarksDatabaseHelper.DEVICE_FOLDER_ID) {
                    ids[count++] = id;
                }
            }
        }
        if (count > 0) {
            long[] removed = new long[count];
            System.arraycopy(ids, 0, removed, 0, count);
            BookmarksController.removeFromBookmarks(removed);
        }
        BookmarksListView.callExitEditMode(view);
    }
}
