package com.fenvoro.lemonade;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Forwards touch gestures to a MouseGestureListener. A listener must be set before the first
 * touch, because onTouchEvent and the long-press task call it without a null check.
 */
public class MouseMovableView extends FrameLayout {

    private static final String LOGTAG = MouseMovableView.class.getCanonicalName();

    public static class MouseGestureListener {

        /**
         * Notified when the first finger touches the view.
         */
        public void onDown() {}

        /**
         * Notified while the user drags the finger after passing the touch slop.
         * @param velocityX The distance swiped in the X direction from the first finger down
         * @param velocityY The distance swiped in the Y direction from the first finger down
         */
        public void onDrag(float velocityX, float velocityY) {}

        /**
         * Notified when the user releases all fingers from the screen, or the gesture is cancelled.
         */
        public void onUp() {}

        /**
         * Notified when the finger stays down without passing the touch slop for the long press timeout.
         */
        public void onLongPress() {}
    }

    private float downX;

    private float downY;

    private boolean dragging;

    private MouseGestureListener gestureListener;

    private Handler mHandler = new Handler();

    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            gestureListener.onLongPress();
        }
    };

    public MouseMovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(MouseGestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Raw screen coordinates, scaled by the axis precision. The offset from the down point
        // therefore stays put if the view itself moves during the gesture.
        float x = e.getRawX() / e.getXPrecision();
        float y = e.getRawY() / e.getYPrecision();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = x;
                downY = y;
                gestureListener.onDown();
                // Cancelled by ACTION_UP, ACTION_CANCEL or the first move past the touch slop.
                // Otherwise onLongPress runs on this handler's thread.
                mHandler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                // Once dragging, every move reports the offset from the down point, not from the
                // previous event.
                if (dragging) {
                    gestureListener.onDrag(dx, dy);
                } else if (dx * dx + dy * dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mHandler.removeCallbacks(longPressTask);
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onUp is reported even after a long press has already fired.
                mHandler.removeCallbacks(longPressTask);
                gestureListener.onUp();
                break;
        }

        return true;
    }

}
