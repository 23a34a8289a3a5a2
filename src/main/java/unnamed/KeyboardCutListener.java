package unnamed;

import android.view.View;
import android.widget.EditText;

import com.fenvoro.puffin.ExtendedKeyboardView;

/**
 * ExtendedKeyboardView's Cut button: in a page text control it cuts the control's selection; with
 * the keyboard's own input it copies the page's selection and deletes it with a Backspace.
 */
public class KeyboardCutListener implements View.OnClickListener {
    private final ExtendedKeyboardView view;

    public KeyboardCutListener(ExtendedKeyboardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        EditText input = ExtendedKeyboardView.getActiveInput(view);
        if (input != ExtendedKeyboardView.getTextInput(view)) {
            input.onTextContextMenuItem(android.R.id.cut);
        } else {
            ExtendedKeyboardView.getListener(view).copySelection();
            view.onTextInput("Backspace");
        }
    }
}
