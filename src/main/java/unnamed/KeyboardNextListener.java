package unnamed;

import android.view.View;

import com.fenvoro.puffin.ExtendedKeyboardView;

/**
 * ExtendedKeyboardView's Next button: moves the page's focus to the next field by passing on a
 * Tab key.
 */
public class KeyboardNextListener implements View.OnClickListener {
    private final ExtendedKeyboardView view;

    public KeyboardNextListener(ExtendedKeyboardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.onTextInput("Tab");
    }
}
