package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Armed by PuffinView.onConnecting when input timeouts are on: no progress arrived from the page
 * in time, so input is marked pending and the combo view is told. The next progress report or a
 * disconnect clears the mark.
 */
public class ProgressTimeoutTask implements Runnable {
    private final PuffinView view;

    public ProgressTimeoutTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!PuffinView.isInputEventPending()) {
            PuffinView.setInputEventPending(true);
            PuffinView.getComboView(view).setInputPending(view, true);
        }
    }
}
