package unnamed;

import android.database.Cursor;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.BookmarksDatabaseHelper;

import java.util.ArrayList;

/**
 * Serves the URLs of the browser's history and bookmarks, read from the bookmarks database.
 */
public class HistoryProvider implements ProgressListener {

    /** Visited pages, most recent first. */
    public ArrayList getHistory() {
        BookmarksDatabaseHelper helper = new BookmarksDatabaseHelper(LemonUtilities.getApplicationContext());
        return urls(helper.queryHistory(), helper);
    }

    /** Bookmarks of the top level, folders first. */
    public ArrayList getBookmarks() {
        BookmarksDatabaseHelper helper = new BookmarksDatabaseHelper(LemonUtilities.getApplicationContext());
        return urls(helper.queryBookmarks(BookmarksDatabaseHelper.SORT_BY_NAME,
                BookmarksDatabaseHelper.ROOT_FOLDER_ID), helper);
    }

    private static ArrayList urls(Cursor cursor, BookmarksDatabaseHelper helper) {
        ArrayList urls = new ArrayList();
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
        }
        cursor.close();
        helper.close();
        return urls;
    }
}
