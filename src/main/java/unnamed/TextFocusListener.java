package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.TextControl;

/**
 * Keeps the PuffinView's current text input in step with the focus of a text control's edit
 * view. The focus-from-native flag, set by the control before it moves focus itself, is cleared
 * by every focus change.
 */
public class TextFocusListener implements View.OnFocusChangeListener {
    private final TextControl control;

    public TextFocusListener(TextControl control) {
        this.control = control;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        PuffinView puffinView = TextControl.getParentFrameOf(control).getParentPuffinView();
        if (puffinView != null) {
            if (hasFocus) {
                puffinView.setCurrentTextInput(control);
            } else if (puffinView.getCurrentTextControl() == control) {
                puffinView.setCurrentTextInput(null);
            }
        }
        TextControl.setFocusFromNative(control, false);
    }
}
