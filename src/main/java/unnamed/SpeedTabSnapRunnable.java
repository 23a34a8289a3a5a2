package unnamed;

import android.view.View;

import com.fenvoro.app.SpeedTabHorizontalScrollView;

/**
 * Runs after a swipe on the start page's scroller ends and settles it on a whole page. A swipe
 * that went further than tabWidth in its last direction moves one page on from the page where it
 * began; a shorter one, or one without a direction, stays on the nearest page. The page (counting
 * visible pages; each is the scroller's width plus a 1 px divider) goes to the tab listener,
 * which scrolls to it.
 */
public class SpeedTabSnapRunnable implements Runnable {
    private final SpeedTabHorizontalScrollView view;

    public SpeedTabSnapRunnable(SpeedTabHorizontalScrollView view) {
        this.view = view;
    }

    @Override
    public void run() {
        OnTabChangedListener listener = SpeedTabHorizontalScrollView.getTabChangedListener(view);
        int pageWidth = view.getWidth() + 1;
        if (listener == null || pageWidth <= 1) {
            return;
        }
        View content = view.getChildAt(0);
        int pageCount = content != null ? Math.max(1, (content.getWidth() + 1) / pageWidth) : 1;

        int startX = SpeedTabHorizontalScrollView.getDownScrollX(view);
        int offset = view.getScrollX() - startX;
        int direction = SpeedTabHorizontalScrollView.getDirection(view);
        int page;
        if (direction == 1 && offset > SpeedTabHorizontalScrollView.tabWidth) {
            page = startX / pageWidth + 1;
        } else if (direction == -1 && offset < -SpeedTabHorizontalScrollView.tabWidth) {
            page = (startX + pageWidth - 1) / pageWidth - 1;
        } else {
            page = (view.getScrollX() + pageWidth / 2) / pageWidth;
        }
        if (page < 0) {
            page = 0;
        } else if (page > pageCount - 1) {
            page = pageCount - 1;
        }
        listener.onTabChanged(page);
    }
}
