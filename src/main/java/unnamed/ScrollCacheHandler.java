package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvoro.lemon_java.ScrollNodeView;

/**
 * Runs on a scroll node view's update thread. Message 0 refreshes the node's cache there; the
 * view then posts its update task to the UI thread.
 */
public class ScrollCacheHandler extends Handler {
    public static final int MSG_REFRESH_CACHE = 0;
    private final ScrollNodeView view;

    public ScrollCacheHandler(Looper looper, ScrollNodeView view) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH_CACHE) {
            ScrollNodeView.refreshCacheOf(view, true);
        }
    }
}
