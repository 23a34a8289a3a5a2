package unnamed;

import java.util.Iterator;
import java.util.Map;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted once per input event sent, the input timeout after it. If any sent event is still not
 * acknowledged after the timeout, input is marked pending and the combo view is told;
 * PuffinView.clearInputEventTimeout lowers the mark once every event is acknowledged.
 */
public class InputEventTimeoutTask implements Runnable {
    private final PuffinView view;

    public InputEventTimeoutTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Map timestamps = PuffinView.getInputEventTimestamps();
        long now = System.currentTimeMillis();
        int timeout = PuffinView.getInputEventTimeout();
        boolean expired = false;
        Iterator iterator = timestamps.values().iterator();
        while (iterator.hasNext()) {
            long sentAt = (Long) iterator.next();
            if (now - sentAt >= timeout) {
                expired = true;
                break;
            }
        }

        if (expired && !PuffinView.isInputEventPending()) {
            PuffinView.setInputEventPending(true);
            PuffinView.getComboView(view).setInputPending(view, true);
        }
    }
}
