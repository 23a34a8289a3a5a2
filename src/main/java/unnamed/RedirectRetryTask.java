package unnamed;

import com.fenvoro.lemon_java.NativePlayerView;

/**
 * Posted by resolveRedirect once the live stream redirects to its playlist: the player is
 * prepared with that playlist URL.
 */
public class RedirectRetryTask implements Runnable {
    private final NativePlayerView view;

    public RedirectRetryTask(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The view may have been released since this was posted.
        if (NativePlayerView.getMediaPlayer(view) != null) {
            NativePlayerView.prepareDataSourceOf(view);
        }
    }
}
