/*
 * Batches layout requests: schedule adds a view and posts one flush to the main looper, which lays
 * out and redraws every view gathered by then.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects views whose children changed and lays them out once, on the next pass of the main
 * loop, however often they were scheduled in between.
 */
public final class LayoutUpdateQueue {
    private static LayoutUpdateQueue instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * An insertion-ordered set, so a view scheduled twice is laid out once, in first-scheduled
     * order.
     */
    private final Set<View> pending = new LinkedHashSet<>();
    /**
     * True while a flush is posted but has not yet run, which stops a second post.
     */
    private boolean posted = false;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    private LayoutUpdateQueue() {
    }

    public static synchronized LayoutUpdateQueue getInstance() {
        if (instance == null) {
            instance = new LayoutUpdateQueue();
        }
        return instance;
    }

    public synchronized void schedule(View view) {
        pending.add(view);
        if (!posted) {
            posted = true;
            handler.post(flushTask);
        }
    }

    private void flush() {
        View[] views;
        // The snapshot and reset happen under the lock, so views scheduled while the loop runs get
        // a fresh post.
        synchronized (this) {
            views = pending.toArray(new View[0]);
            pending.clear();
            posted = false;
        }
        for (View view : views) {
            view.requestLayout();
            view.invalidate();
        }
    }
}
