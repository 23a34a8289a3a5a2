package unnamed;

import android.view.View;
import android.widget.EditText;

import com.fenvoro.puffin.ExtendedKeyboardView;

/**
 * ExtendedKeyboardView's Copy button: in a page text control it copies the control's selection;
 * with the keyboard's own input it copies the page's selection.
 */
public class KeyboardCopyListener implements View.OnClickListener {
    private final ExtendedKeyboardView view;

    public KeyboardCopyListener(ExtendedKeyboardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        EditText input = ExtendedKeyboardView.getActiveInput(view);
        if (input != ExtendedKeyboardView.getTextInput(view)) {
            input.onTextContextMenuItem(android.R.id.copy);
        } else {
            ExtendedKeyboardView.getListener(view).copySelection();
        }
    }
}
