package unnamed;

import com.fenvoro.lemon_java.NativePlayerView;

/**
 * Runs on its own thread for a live stream (type 1): asks the stream URL, which the native
 * converter serves, where the playlist is. The answer is a redirect to it; resolveRedirect then
 * has the player prepared with the playlist URL. The view counts as converting while this runs.
 */
public class LiveConverterTask implements Runnable {
    private final NativePlayerView view;

    public LiveConverterTask(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        NativePlayerView.setConverting(view, true);
        NativePlayerView.resolveRedirectOf(view, NativePlayerView.getUrl(view));
        NativePlayerView.setConverting(view, false);
    }
}
