package unnamed;

import android.database.Cursor;

import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.BookmarksListView;

/**
 * BookmarksListView's loader, run on its own thread: queries the open folder again and fills the
 * result there, then hands it to the UI thread through the view's handler. There the new cursor
 * replaces the current one, which is kept as the previous cursor (rows on screen may still read
 * it) and closed at the next swap or by closeCursors. Folder 1 is not queried, as in refreshList,
 * and a result for a folder that was left meanwhile is dropped.
 */
public class BookmarkLoaderRunnable implements Runnable {
    private final BookmarksListView view;

    public BookmarkLoaderRunnable(BookmarksListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        final int folderId = BookmarksListView.getFolderId(view);
        if (folderId == 1) {
            return;
        }
        final Cursor cursor = BookmarksController.queryBookmarks(view.getContext().getContentResolver(), 0, folderId);
        if (cursor == null) {
            return;
        }
        // Fills the cursor window here rather than on the UI thread.
        cursor.getCount();
        BookmarksListView.getHandler(view).post(new Runnable() {
            @Override
            public void run() {
                if (BookmarksListView.getFolderId(view) != folderId) {
                    cursor.close();
                    return;
                }
                Cursor previous = BookmarksListView.getPreviousCursor(view);
                if (previous != null) {
                    previous.close();
                }
                BookmarksListView.setPreviousCursor(view, BookmarksListView.getCursor(view));
                BookmarksListView.setCursor(view, cursor);
                if (BookmarksListView.getListAdapter(view) != null) {
                    BookmarksListView.getListAdapter(view).notifyDataSetChanged();
                }
            }
        });
    }
}
