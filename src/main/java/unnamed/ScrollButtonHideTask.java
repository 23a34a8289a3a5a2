package unnamed;

import android.widget.ImageView;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted by PuffinView.hideScrollButtonDelayed after a fling ended: removes the scroll-to-end
 * button if it is still shown.
 */
public class ScrollButtonHideTask implements Runnable {
    private final PuffinView view;

    public ScrollButtonHideTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ImageView scrollButton = PuffinView.getScrollButton(view);
        if (scrollButton != null && scrollButton.getParent() != null) {
            view.removeView(scrollButton);
        }
    }
}
