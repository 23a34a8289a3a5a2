package unnamed;

import android.view.View;
import android.widget.EditText;

import com.fenvoro.puffin.ExtendedKeyboardView;

/**
 * ExtendedKeyboardView's Paste button: in a page text control it pastes the clipboard there; with
 * the keyboard's own input the page pastes it.
 */
public class KeyboardPasteListener implements View.OnClickListener {
    private final ExtendedKeyboardView view;

    public KeyboardPasteListener(ExtendedKeyboardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        EditText input = ExtendedKeyboardView.getActiveInput(view);
        if (input != ExtendedKeyboardView.getTextInput(view)) {
            input.onTextContextMenuItem(android.R.id.paste);
        } else {
            ExtendedKeyboardView.getListener(view).pasteText();
        }
    }
}
