package com.fenvoro.lemonade;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Reads pad touches as taps, long presses, single-finger moves and multi-finger moves. mode stays
 * TYPE_SCROLL until a finger passes 10 px. It becomes TYPE_DRAG for a single finger and
 * TYPE_NO_MOVE for several fingers.
 */
public class TrackpadView extends ImageView {

    private static final String LOGTAG = TrackpadView.class.getCanonicalName();

    public static class TrackpadGestureListener {

        /**
         * Notified when a finger stays down without moving for the long press timeout.
         */
        public void onLongPress() {}

        /**
         * Notified while a single finger moves over the pad.
         * @param velocityX offset in the X direction since the previous event
         * @param velocityY offset in the Y direction since the previous event
         */
        public boolean onTwoFingerDrag(float velocityX, float velocityY) {return true;}

        /**
         * Notified while several fingers move over the pad.
         * @param velocityX offset in the X direction since the previous event
         * @param velocityY offset in the Y direction since the previous event
         */
        public boolean onDrag(float velocityX, float velocityY) {return true;}


        /**
         * Notified when a single finger is released quickly without dragging.
         */
        public boolean onSingleTap() {return true;}

        /**
         * Notified before the first multi finger move of a gesture.
         */
        public boolean onMultiTouchStart(){return true;}

        /**
         * Notified when a multi finger gesture that moved is released.
         */
        public boolean onTwoFingerTap(){return true;}

        /**
         * Notified when a multi finger gesture that did not move is released.
         */
        public boolean onTwoFingerRelease(){return true;}

    }

    private static final int TYPE_SCROLL = 0;

    private static final int TYPE_DRAG = 2;

    private static final int TYPE_NO_MOVE = 1;

    public int mode = TYPE_SCROLL;

    private TrackpadGestureListener gestureListener;

    private Handler mHandler = new Handler();

    private long downTime;

    private float downX;
    
    private float downY;
    
    private float lastX;
    
    private float lastY;

    private int lastPointerCount;

    public boolean scrollReady = true;

    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            gestureListener.onLongPress();
        }
    };

    public TrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean multiTouch;

    public void setOnGestureListener(TrackpadGestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Once a second finger appears, the gesture counts as multi-touch until the next
        // ACTION_DOWN. Clearing scrollReady makes onMultiTouchStart fire once, before the first
        // multi-finger onDrag.
        if (e.getPointerCount() > 1 && multiTouch == false) {
            multiTouch = true;
            scrollReady = false;
        }

        // getAction is not masked, so pointer down and up events match no case. For those, only
        // lastX, lastY and lastPointerCount are updated below.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mode = TYPE_SCROLL;
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                downTime = e.getEventTime();
                multiTouch = false;
                mHandler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(longPressTask);
                // With multi-touch, TYPE_NO_MOVE (the fingers passed 10 px) calls onTwoFingerTap.
                // Any other mode calls onTwoFingerRelease.
                if (multiTouch) {
                    if (mode == TYPE_NO_MOVE) {
                        gestureListener.onTwoFingerTap();
                    } else {
                        gestureListener.onTwoFingerRelease();
                    }
                } else if (mode != TYPE_DRAG && e.getEventTime() - downTime < 1500) {
                    gestureListener.onSingleTap();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last event. For example, a move to (6, 8)
                // from a down at (0, 0) is exactly 10 and does not count. Once past 10, mode never
                // returns to TYPE_SCROLL within the gesture.
                if (Math.sqrt((e.getX() - downX) * (e.getX() - downX) +
                        (e.getY() - downY) * (e.getY() - downY)) > 10.0) {
                    if (multiTouch == true) {
                        // With multi-touch but only one finger left, mode is left unchanged.
                        if (e.getPointerCount() > 1)
                        mode = TYPE_NO_MOVE;
                    } else {
                        mode = TYPE_DRAG;
                    }
                    mHandler.removeCallbacks(longPressTask);
                }
                //prevent sudden jump
                if (lastPointerCount == e.getPointerCount()) {
                    if (mode == TYPE_DRAG) {
                        // Deltas are taken from the previous event's first-pointer position.
                        gestureListener.onTwoFingerDrag(e.getX()-lastX, e.getY()-lastY);
                    } else if (mode == TYPE_NO_MOVE) {
                        if (!scrollReady) {
                            scrollReady = true;
                            gestureListener.onMultiTouchStart();
                        }
                        gestureListener.onDrag(e.getX()-lastX, e.getY()-lastY);
                    }
                }
                break;
        }
        // Updated for every action, including the ones the switch ignores.
        lastPointerCount = e.getPointerCount();
        this.lastX = e.getX();
        this.lastY = e.getY();
        return true;
    }

}
