package unnamed;

import android.media.MediaPlayer;

import com.fenvoro.lemon_java.NativePlayerView;

/**
 * Posted when a live stream ends before the video does: the stream is asked for again from the
 * absolute position reached, in the same way as a seek on the live stream. The converter is
 * stopped, a new seek request is built from the live URL, the player is replaced, and the new
 * stream's start becomes the seek offset.
 */
public class SeekRetryTask implements Runnable {
    private final NativePlayerView view;
    private final int position;

    public SeekRetryTask(NativePlayerView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        MediaPlayer mediaPlayer = NativePlayerView.getMediaPlayer(view);
        // The view may have been released since this was posted.
        if (mediaPlayer == null) {
            return;
        }
        NativePlayerView.setPlayerState(view, 8);
        NativePlayerView.updateControlsOf(view, false);
        NativePlayerView.stopLiveStreamConverter(view);
        String url = NativePlayerView.buildSeekStreamRequest(view, NativePlayerView.getLiveUrl(view), position);
        NativePlayerView.setUrl(view, NativePlayerView.buildLiveStreamRequest(view, url));
        mediaPlayer.release();
        NativePlayerView.setPrepared(view, false);
        NativePlayerView.setSeekOffset(view, position);
        NativePlayerView.createPlayerOf(view);
    }
}
