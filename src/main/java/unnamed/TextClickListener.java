package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.TextControl;

/**
 * A click on a text control's edit view brings up the keyboard for that control.
 */
public class TextClickListener implements View.OnClickListener {
    private final TextControl control;

    public TextClickListener(TextControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View v) {
        BrowserFrameView frame = TextControl.getParentFrameOf(control);
        if (frame != null) {
            // Kind 1 is plain text; with a control given, the keyboard serves the control's own
            // view and keeps its input type.
            frame.showKeyboard(control, 1);
        }
    }
}
