package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;

import com.fenvoro.app.TopGridView;
import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.BookmarksDatabaseHelper;

/**
 * Reads the most visited sites (BookmarksDatabaseHelper.queryTopSites) off the main thread and
 * shows them in the grid: one tile per row in row order, surplus tiles removed.
 */
public class LoadTopSitesTask extends AsyncTask<Void, Void, Cursor> {
    /** How many sites the grid shows. */
    private static final int TOP_SITES = 12;

    private final TopGridView grid;

    public LoadTopSitesTask(TopGridView grid) {
        this.grid = grid;
    }

    @Override
    protected Cursor doInBackground(Void... unused) {
        Cursor cursor = BookmarksController.queryTopSites(TOP_SITES);
        // Runs the query here rather than on the first access from the main thread.
        cursor.getCount();
        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        TopGridView.setCursor(grid, cursor);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            TopGridView.callBindItem(grid, i);
        }
        while (grid.getChildCount() > count) {
            grid.removeViewAt(grid.getChildCount() - 1);
        }
    }
}
