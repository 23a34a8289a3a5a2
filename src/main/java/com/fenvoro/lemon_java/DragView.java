/*
 * Turns touch events on an image into single-pointer drags, multi-pointer drags, taps and double
 * taps, and reports them to a DragGestureListener. Each event goes first to the listener's
 * interceptTouchEvent and is handled here only when that returns false. The gesture mode comes
 * from distance to the down point, while reported deltas come from the previous event's position.
 * setOnTouchListener must be called before any touch arrives, because onTouchEvent uses the
 * listener without a null check.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.DragGestureListener;

public class DragView extends ImageView {

	private float lastX;
	private float lastY;
	private DragGestureListener touchListener;
	private float downX;
	private float downY;
	/**
	 * 0 means no drag yet, 1 a multi-pointer drag and 2 a single-pointer drag. Reset on each down.
	 */
	private int touchMode = 0;
	private int lastPointerCount;
	private boolean multiTouch;
	private long downTime;
	/**
	 * -1 means no earlier tap.
	 */
	private long lastTapTime = -1;
	/**
	 * Cleared when a gesture first gets a second pointer, so onMultiTouchDragStart fires once per
	 * multi-touch gesture.
	 */
	private boolean dragStarted = true;

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchListener(DragGestureListener dragController) {
		touchListener = dragController;
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		if (touchListener.interceptTouchEvent(event)) {
			return true;
		}

		int pointerCount = event.getPointerCount();
		// Once a second pointer appears, multiTouch stays set until the next ACTION_DOWN, even
		// after pointers lift.
		if (pointerCount > 1) {
			if (!multiTouch) {
				dragStarted = false;
			}
			multiTouch = true;
		}

		// getAction is not masked, so pointer down and up actions match no case. They only update
		// the stored pointer count and position.
		switch (event.getAction()) {
			case (MotionEvent.ACTION_DOWN):
				touchMode = 0;
				lastX = downX = event.getX();
				lastY = downY = event.getY();
				downTime = event.getEventTime();
				multiTouch = false;
				break;
			case (MotionEvent.ACTION_MOVE):
				float deltaX = event.getX() - downX;
				float deltaY = event.getY() - downY;
				double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
				// Measured from the down point. Deltas of 6 and 8 give exactly 10, which is not
				// over the threshold, so the gesture can still end as a tap.
				if (distance > 10.0) {
					if (multiTouch) {
						touchMode = 1;
					} else {
						touchMode = 2;
					}
				}

				// A move right after the pointer count changes reports nothing. The position saved
				// below then becomes the base for the next delta.
				if (lastPointerCount != pointerCount) {
					break;
				}

				if (touchMode == 2) {
					touchListener.onDrag(event.getX() - lastX, event.getY() - lastY);
				} else if (touchMode == 1) {
					if (!dragStarted) {
						dragStarted = true;
						touchListener.onMultiTouchDragStart();
					}
					touchListener.onMultiTouchDrag(event.getX() - lastX, event.getY() - lastY);
				}
				break;
			case (MotionEvent.ACTION_UP):
				if (multiTouch) {
					if (touchMode == 1) {
						touchListener.onMultiTouchDragEnd();
					} else {
						touchListener.onMultiTouchRelease();
					}
				} else if (touchMode != 2) {
					// Tap spacing uses wall-clock time, while hold length uses event times. Taps
					// at 5000 and 5800 ms are 800 apart, so the second is a double tap. It also
					// becomes lastTapTime, so a third tap at 6500 is another double tap.
					long curTime = System.currentTimeMillis();
					long eventTime = event.getEventTime();
					if (eventTime - downTime < 1500L) { // tap
						if (lastTapTime != -1 && curTime - lastTapTime <= 1000L) {
							touchListener.onDoubleTap();
						} else {
							touchListener.onSingleTap();
						}
						lastTapTime = curTime;
					}
				}
				break;
		}

		lastPointerCount = pointerCount;
		lastX = event.getX();
		lastY = event.getY();

		return true;
	}
}
