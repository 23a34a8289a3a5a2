package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Tap on the "to top" / "to bottom" button shown after a fast fling: the main frame scrolls
 * itself all the way in the fling's direction (PuffinView.clearFrameSelection starts the frame's
 * auto-scroll) and the button goes away.
 */
public class ScrollButtonClickListener implements View.OnClickListener {
    private final PuffinView view;

    public ScrollButtonClickListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.clearFrameSelection();
        view.removeView(PuffinView.getScrollButton(view));
    }
}
