package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted by PuffinView.onSizeChanged when the view grew back, i.e. the soft keyboard went away:
 * the view takes note of it, and the main frame sends the viewport it held back while the
 * keyboard was up.
 */
public class KeyboardHiddenTask implements Runnable {
    private final PuffinView view;

    public KeyboardHiddenTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.onKeyboardDidHide();
        if (view.mainFrameContainer != null) {
            view.mainFrameContainer.updateAfterKeyboardHide();
        }
    }
}
