package unnamed;

import android.database.Cursor;

import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.BookmarksDatabaseHelper;

import java.util.ArrayList;

/**
 * Serves the URLs of the browser's history and bookmarks, read from the bookmarks database.
 */
public class HistoryProvider implements ProgressListener {

    /** Visited pages, most recent first. */
    public ArrayList getHistory() {
        return urls(BookmarksController.queryHistory());
    }

    /** Bookmarks of the top level, folders first. */
    public ArrayList getBookmarks() {
        return urls(BookmarksController.queryBookmarks(null, BookmarksDatabaseHelper.SORT_BY_NAME,
                BookmarksDatabaseHelper.ROOT_FOLDER_ID));
    }

    private static ArrayList urls(Cursor cursor) {
        ArrayList urls = new ArrayList();
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
        }
        cursor.close();
        return urls;
    }
}
