package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * After a tab switched to the local web view: the cloud page's mouse pad and game pads, which the
 * web view cannot use, are put away.
 */
public class LocalModeRunnable implements Runnable {
    private final PuffinView view;

    public LocalModeRunnable(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.hideMousePad();
        view.hideGamePads();
    }
}
