package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.TextControl;

/**
 * Posted by PuffinView.showKeyboardFor: on the next loop pass asks the combo view to bring up the
 * keyboard for the text control (null when the page asked without one) with the given keyboard
 * type.
 */
public class ShowKeyboardTask implements Runnable {
    private final PuffinView view;
    private final TextControl textControl;
    private final int keyboardType;

    public ShowKeyboardTask(PuffinView view, TextControl textControl, int keyboardType) {
        this.view = view;
        this.textControl = textControl;
        this.keyboardType = keyboardType;
    }

    @Override
    public void run() {
        PuffinView.getComboView(view).showKeyboard(textControl, keyboardType);
    }
}
