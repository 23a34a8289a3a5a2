package unnamed;

import android.os.AsyncTask;
import android.view.ViewGroup;

import com.fenvoro.lemon_java.CacheBitmap;
import com.fenvoro.lemon_java.ScrollNodeView;

/**
 * Frees a destroyed scroll node view's cache and renderer off the UI thread, then takes the view
 * off its frame, since it has nothing left to draw.
 */
public class ScrollNodeReleaseTask extends AsyncTask<Void, Void, Void> {
    private final ScrollNodeView view;
    private final CacheBitmap cache;
    private final ScrollTileRenderer renderer;

    public ScrollNodeReleaseTask(ScrollNodeView view, CacheBitmap cache, ScrollTileRenderer renderer) {
        this.view = view;
        this.cache = cache;
        this.renderer = renderer;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (cache != null) {
            cache.release();
        }
        if (renderer != null) {
            renderer.release();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
