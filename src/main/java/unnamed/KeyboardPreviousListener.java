package unnamed;

import android.view.View;

import com.fenvoro.puffin.ExtendedKeyboardView;

/**
 * ExtendedKeyboardView's Previous button: moves the page's focus to the previous field by passing
 * on a Shift+Tab key.
 */
public class KeyboardPreviousListener implements View.OnClickListener {
    private final ExtendedKeyboardView view;

    public KeyboardPreviousListener(ExtendedKeyboardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.onTextInput("Shift+Tab");
    }
}
