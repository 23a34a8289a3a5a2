package unnamed;

import android.view.View;

import com.fenvoro.puffin.ExtendedKeyboardView;

/**
 * ExtendedKeyboardView's Select-all button: selects all text of the input the keyboard serves.
 */
public class KeyboardSelectAllListener implements View.OnClickListener {
    private final ExtendedKeyboardView view;

    public KeyboardSelectAllListener(ExtendedKeyboardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ExtendedKeyboardView.getActiveInput(view).selectAll();
    }
}
