package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted 200 ms after PuffinView.onKeyboardHidden. If no show request came in between (the view
 * is still marked "just hidden"), the keyboard is really taken down through the combo view.
 */
public class HideKeyboardTask implements Runnable {
    private final PuffinView view;

    public HideKeyboardTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (PuffinView.isKeyboardJustHidden(view)) {
            PuffinView.setKeyboardJustHidden(view, false);
            PuffinView.getComboView(view).hideKeyboard();
        }
    }
}
