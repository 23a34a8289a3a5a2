package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenvoro.puffin.GlobalGestureLayout;

/**
 * GlobalGestureLayout's gesture detector listener: a horizontal swipe that starts at a screen edge
 * opens a menu. A swipe to the right from the left edge opens the tab switcher (left menu), a
 * swipe to the left from the right edge opens the right menu. Only the scroll that opens a menu
 * returns true, so the layout intercepts that gesture and every other touch reaches its children.
 * While a menu is open nothing is started.
 */
public class GlobalGestureListener extends GestureDetector.SimpleOnGestureListener {
    /** Width of the edge strips where a swipe may start, in dp. */
    private static final float EDGE_WIDTH_DP = 20f;

    private final GlobalGestureLayout layout;

    /** The second argument is unused; GlobalGestureLayout passes null. */
    public GlobalGestureListener(GlobalGestureLayout layout, Object unused) {
        this.layout = layout;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        GestureState state = GestureState.IGNORED;
        if (GlobalGestureLayout.getMenuView(layout) == null) {
            float edge = EDGE_WIDTH_DP * layout.getResources().getDisplayMetrics().density;
            if (e.getX() <= edge) {
                state = GestureState.LEFT_EDGE;
            } else if (e.getX() >= layout.getWidth() - edge) {
                state = GestureState.RIGHT_EDGE;
            }
        }
        GlobalGestureLayout.setGestureState(layout, state);
        // The down itself is never taken from the children.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        GestureState state = GlobalGestureLayout.getGestureState(layout);
        if (e1 == null || (state != GestureState.LEFT_EDGE && state != GestureState.RIGHT_EDGE)) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        int slop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
        if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
            // Not decided yet.
            return false;
        }
        if (Math.abs(dy) >= Math.abs(dx)) {
            GlobalGestureLayout.setGestureState(layout, GestureState.IGNORED);
            return false;
        }
        BrowserControlListener listener = GlobalGestureLayout.getListener(layout);
        if (state == GestureState.LEFT_EDGE && dx > 0) {
            GlobalGestureLayout.setGestureState(layout, GestureState.MENU_OPENED);
            listener.openTabSwitcher();
            return true;
        }
        if (state == GestureState.RIGHT_EDGE && dx < 0) {
            GlobalGestureLayout.setGestureState(layout, GestureState.MENU_OPENED);
            listener.openRightMenu();
            return true;
        }
        // A swipe from an edge back towards that edge.
        GlobalGestureLayout.setGestureState(layout, GestureState.IGNORED);
        return false;
    }
}
