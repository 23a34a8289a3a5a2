package unnamed;

import android.app.Activity;
import android.view.View;

import com.fenvoro.lemon_java.NativePlayerView;

/**
 * "Return from full screen" button, shown only when the player is not full screen: stops the
 * player and closes the activity that shows it.
 */
public class FullscreenClickListener implements View.OnClickListener {
    private final NativePlayerView view;

    public FullscreenClickListener(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.releasePlayer();
        ((Activity) view.getContext()).finish();
    }
}
