package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.fenvoro.lemon_java.BrowserFrameView;

/**
 * One blink of a frame's text caret: the caret is hidden when shown and shown when hidden, and
 * the next blink is posted. Hiding the caret removes the pending blink.
 */
public class CaretBlinkRunnable implements Runnable {
    private final BrowserFrameView frame;

    public CaretBlinkRunnable(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        ImageView caret = BrowserFrameView.getCaretView(frame);
        caret.setVisibility(caret.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        BrowserFrameView.postCaretBlink(frame);
    }
}
