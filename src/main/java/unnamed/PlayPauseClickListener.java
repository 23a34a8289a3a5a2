package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.fenvoro.lemon_java.NativePlayerView;

/**
 * Play/pause button: pauses a playing video (state 5 shows the play icon) and resumes a paused
 * one (state 4 shows the pause icon). In any other state, such as while preparing or seeking, a
 * press does nothing.
 */
public class PlayPauseClickListener implements View.OnClickListener {
    private final NativePlayerView view;

    public PlayPauseClickListener(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        MediaPlayer mediaPlayer = NativePlayerView.getMediaPlayer(view);
        int state = NativePlayerView.getPlayerState(view);
        if (mediaPlayer == null) {
            return;
        }
        if ((state == 3 || state == 4) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            NativePlayerView.setPlayerState(view, 5);
        } else if (state == 5) {
            mediaPlayer.start();
            NativePlayerView.setPlayerState(view, 4);
        } else {
            return;
        }
        NativePlayerView.updateControlsOf(view, false);
    }
}
