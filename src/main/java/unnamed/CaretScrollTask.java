package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.TextControl;

/**
 * Posted by PuffinView.scheduleCaretScroll while the keyboard is up: scrolls the main frame so
 * the current text control is in view.
 */
public class CaretScrollTask implements Runnable {
    private final PuffinView view;

    public CaretScrollTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        TextControl textControl = PuffinView.getTextControl(view);
        BrowserFrameView frameView = PuffinView.getMainFrameView(view);
        if (textControl != null && frameView != null) {
            frameView.scrollToControl(textControl);
        }
    }
}
