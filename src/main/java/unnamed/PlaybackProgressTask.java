package unnamed;

import com.fenvoro.lemon_java.NativePlayerView;

/**
 * Runs on its own thread from onPrepared: once a second it has the time line and time texts
 * updated on the view's handler, for as long as the player is prepared, playing or paused. Any
 * other state (a live seek, release, error or completion) ends the thread, which those paths
 * then join.
 */
public class PlaybackProgressTask implements Runnable {
    private static final long INTERVAL_MS = 1000L;

    private final NativePlayerView view;

    public PlaybackProgressTask(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Runnable update = new ProgressUpdate(view);
        while (isPlaying()) {
            NativePlayerView.getTaskHandler(view).post(update);
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * States 3 (prepared), 4 (playing) and 5 (paused).
     */
    private boolean isPlaying() {
        int state = NativePlayerView.getPlayerState(view);
        return state == 3 || state == 4 || state == 5;
    }

    /** The update itself, which touches views and so runs on the handler's thread. */
    private static class ProgressUpdate implements Runnable {
        private final NativePlayerView view;

        ProgressUpdate(NativePlayerView view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (NativePlayerView.getMediaPlayer(view) != null) {
                NativePlayerView.updateProgressOf(view);
            }
        }
    }
}
