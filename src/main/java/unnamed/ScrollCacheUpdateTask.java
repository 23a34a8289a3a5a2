package unnamed;

import com.fenvoro.lemon_java.ScrollNodeView;

/**
 * Posted to the UI thread once a scroll node view's cache was refreshed: the view is drawn again
 * there.
 */
public class ScrollCacheUpdateTask implements Runnable {
    private final ScrollNodeView view;

    public ScrollCacheUpdateTask(ScrollNodeView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
