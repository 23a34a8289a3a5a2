/*
 * A horizontal scroller that records where a touch began and which way the finger last moved, then
 * posts a TabScrollRunnable on release that reads this state through the static getters. Both
 * thresholds come from dimension resources and are stored in static fields, so every instance
 * shares the values set by the most recently constructed one.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import unnamed.SpeedDialInterface;
import unnamed.TabScrollRunnable;

public class SpeedTabHorizontalScrollView extends HorizontalScrollView {
    /**
     * Pixel defaults that each constructor overwrites from resources.
     */
    public static int finalOffsetThreshold = 50;
    public static int touchMoveThreshold = 10;
    private SpeedDialInterface tabChangedListener;
    /**
     * 0 means no movement yet, -1 that the finger moved right, and 1 that it moved left.
     */
    private int swipeDirection;
    private int downScrollX;
    private int lastX;
    private Handler handler;
    private int absoluteDownX;
    private float downX;
    private float downY;

    public static SpeedDialInterface getTabListener(SpeedTabHorizontalScrollView instance) {
        return instance.tabChangedListener;
    }

    public static int getSwipeDirection(SpeedTabHorizontalScrollView instance) {
        return instance.swipeDirection;
    }

    public static int getDownScrollX(SpeedTabHorizontalScrollView instance) {
        return instance.downScrollX;
    }

    public static int getAbsoluteDownX(SpeedTabHorizontalScrollView instance) {
        return instance.absoluteDownX;
    }

    public SpeedTabHorizontalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.handler = new Handler();
        this.swipeDirection = 0;
        finalOffsetThreshold = (int) context.getResources().getDimension(R.dimen.speed_dial_final_offset_threshold);
        touchMoveThreshold = (int) context.getResources().getDimension(R.dimen.speed_dial_touch_move_threshold);
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnTabChangedListener(SpeedDialInterface listener) {
        this.tabChangedListener = listener;
    }

    @Override // android.widget.HorizontalScrollView, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN, which snapshots the gesture start. absoluteDownX is in content
        // coordinates: a touch at x 120 with scroll 400 gives 520.
        if (ev.getAction() == 0) {
            this.downScrollX = getScrollX();
            this.lastX = (int) ev.getX();
            this.swipeDirection = 0;
            this.absoluteDownX = ((int) ev.getX()) + this.downScrollX;
            this.downX = ev.getX();
            this.downY = ev.getY();
        }
        // only intercept mostly horizontal moves
        float dx = ev.getX() - this.downX;
        float dy = ev.getY() - this.downY;
        return super.onInterceptTouchEvent(ev) && Math.abs(dx) > Math.abs(dy);
    }

    @Override // android.widget.HorizontalScrollView, android.view.View
    public boolean onTouchEvent(MotionEvent ev) {
        // Actions 1 and 2 are ACTION_UP and ACTION_MOVE. The runnable is posted, so it runs after
        // super.onTouchEvent has finished handling the release.
        if (ev.getAction() == 1) {
            this.handler.post(new TabScrollRunnable(this));
        } else if (ev.getAction() == 2 && Math.abs(ev.getX() - this.lastX) > touchMoveThreshold) {
            this.swipeDirection = ev.getX() > ((float) this.lastX) ? -1 : 1;
            this.lastX = (int) ev.getX();
        }
        return super.onTouchEvent(ev);
    }
}
