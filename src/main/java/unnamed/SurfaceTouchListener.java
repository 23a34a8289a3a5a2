/*
 * Updates the player's control bar when the video surface is touched.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fenvoro.lemon_java.NativePlayerView;

/**
 * A tap on the video shows or hides the control bar.
 */
public class SurfaceTouchListener implements View.OnTouchListener {
    private final NativePlayerView view;

    public SurfaceTouchListener(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the down event updates the controls, so one gesture acts once; returning true for
        // every event keeps the whole gesture here.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            NativePlayerView.updateControlsOf(view, true);
        }
        return true;
    }
}
