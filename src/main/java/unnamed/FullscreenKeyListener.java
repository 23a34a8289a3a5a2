package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.fenvoro.lemon_java.FullscreenPepperView;

/**
 * Keys on the full-screen plugin view: Back leaves full screen when released. Both its down and
 * up are taken; other keys go on as usual.
 */
public class FullscreenKeyListener implements View.OnKeyListener {
    private final FullscreenPepperView view;

    public FullscreenKeyListener(FullscreenPepperView view) {
        this.view = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            FullscreenPepperView.getPepperView(view).releaseFullscreen();
        }
        return true;
    }
}
