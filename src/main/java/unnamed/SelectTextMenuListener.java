package unnamed;

import android.graphics.Point;
import android.view.MenuItem;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;

/**
 * "Select text" in the context menu: starts a text selection in the main frame at the
 * long-press point, showing the two selection handles.
 */
public class SelectTextMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public SelectTextMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        BrowserFrameView frameView = PuffinView.getMainFrameView(view);
        if (frameView != null) {
            // The long-press point is in frame view coordinates; the handles live in the scrolled
            // content of the frame.
            Point target = new Point(PuffinView.getLongPressPoint(view));
            target.offset(frameView.getScrollX(), frameView.getScrollY());
            frameView.showSelectionIcons(target);
        }
        return true;
    }
}
