/*
 * Stand-in for the task that reports the speed dial's pushed (advertised) bookmarks to the ad
 * server after the push list is checked. Ads are not rebuilt: it runs and reports nothing.
 */
package unnamed;

import android.os.AsyncTask;

import com.fenvoro.app.FavGridView;

public class PushAdBookmarkTask extends AsyncTask<Void, Void, Void> {
    public PushAdBookmarkTask(FavGridView grid) {
    }

    @Override
    protected Void doInBackground(Void... unused) {
        return null;
    }
}
