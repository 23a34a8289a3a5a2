package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fenvoro.app.TabSwitchView;

/**
 * Touch handling of a tab switcher row. A sideways swipe flings the row: on release it gets the
 * swipe's speed (at least MIN_VELOCITY px/s, in the swipe's direction) and from then on slides
 * away, drawn by SwitchTabListView, until the row closes its tab. A touch that does not move is a
 * tap for the callback. While a swipe is on, the list (the row's parent; the list argument is
 * not used) does not scroll.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private static final float MIN_VELOCITY = 1000.0f;

    private final TabSwitchView.TabSwitchItemView item;
    private final TabSwipeCallback callback;
    private final int slop;
    private float downX;
    private float downY;
    private long downTime;
    private boolean swiping;
    private boolean moved;

    public SwipeTouchListener(TabSwitchView.TabSwitchItemView item, ViewGroup list, TabSwipeCallback callback) {
        this.item = item;
        this.callback = callback;
        // The listener is set on item, so this is the slop of the view the events come to.
        this.slop = ViewConfiguration.get(item.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = event.getEventTime();
                swiping = false;
                moved = false;
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!moved && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    moved = true;
                    v.setPressed(false);
                    swiping = Math.abs(dx) > Math.abs(dy);
                    ViewParent parent = v.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(swiping);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (swiping) {
                    float dx = event.getRawX() - downX;
                    long dt = Math.max(1, event.getEventTime() - downTime);
                    float velocity = dx * 1000.0f / dt;
                    if (Math.abs(velocity) < MIN_VELOCITY) {
                        velocity = dx < 0 ? -MIN_VELOCITY : MIN_VELOCITY;
                    }
                    TabSwitchView.TabSwitchItemView.setLastTime(item, System.currentTimeMillis());
                    TabSwitchView.TabSwitchItemView.setVelocity(item, velocity);
                    ViewParent parent = item.getParent();
                    if (parent instanceof View) {
                        ((View) parent).invalidate();
                    }
                } else if (!moved && callback != null) {
                    callback.onTap();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                return true;
            default:
                return false;
        }
    }
}
