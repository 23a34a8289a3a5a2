package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted by PuffinView.onSizeChanged when the focused view shrank, i.e. the soft keyboard came
 * up: the view takes note of it, then zooms to the text field being edited if one is waiting for
 * that.
 */
public class KeyboardShownTask implements Runnable {
    private final PuffinView view;

    public KeyboardShownTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.onKeyboardDidShow();
        PuffinView.callAdjustZoomForInput(view);
    }
}
