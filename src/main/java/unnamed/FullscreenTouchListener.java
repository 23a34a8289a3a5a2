package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fenvoro.lemon_java.FullscreenPepperView;

/**
 * Touches on the full-screen plugin view: the first finger's down, moves and up go to the native
 * plugin in view pixels, and the queued events are then sent on.
 */
public class FullscreenTouchListener implements View.OnTouchListener {
    private final FullscreenPepperView view;

    public FullscreenTouchListener(FullscreenPepperView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                view.onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.onTouchUp(x, y);
                break;
            default:
                return true;
        }
        view.sendEvents();
        return true;
    }
}
