package unnamed;

import android.os.AsyncTask;

import com.fenvoro.app.TopGridView;
import com.fenvoro.puffin.BookmarksController;

/**
 * Takes a site off the most visited list (its visit count is reset, its history stays) and then
 * reloads the grid.
 */
public class RemoveTopSiteTask extends AsyncTask<Void, Void, Void> {
    private final TopGridView grid;
    private final String title;
    private final String url;

    public RemoveTopSiteTask(TopGridView grid, String title, String url) {
        this.grid = grid;
        this.title = title;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        BookmarksController.resetVisitCount(title, url);
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        grid.loadCursor();
    }
}
