package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvoro.puffin.ExtendedKeyboardView;

/**
 * Watches ExtendedKeyboardView's hidden text field, which holds a single placeholder space. What
 * is typed after the space is passed on as text input and the field is reset; deleting the space
 * is passed on as "Backspace". The view's own placeholder writes are ignored.
 */
public class KeyboardTextWatcher implements TextWatcher {
    private final ExtendedKeyboardView view;

    public KeyboardTextWatcher(ExtendedKeyboardView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ExtendedKeyboardView.isIgnoringChange(view)) {
            return;
        }
        String text = s.toString();
        if (text.length() == 0) {
            view.onTextInput("Backspace");
        } else if (text.length() > 1) {
            view.onTextInput(text.substring(1));
        } else {
            return;
        }
        view.resetText();
    }
}
