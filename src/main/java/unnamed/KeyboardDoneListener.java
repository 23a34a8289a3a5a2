package unnamed;

import android.view.View;

import com.fenvoro.puffin.ExtendedKeyboardView;

/**
 * ExtendedKeyboardView's Done button: hides the keyboard and ends the input.
 */
public class KeyboardDoneListener implements View.OnClickListener {
    private final ExtendedKeyboardView view;

    public KeyboardDoneListener(ExtendedKeyboardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hideKeyboard();
        view.onDone();
    }
}
