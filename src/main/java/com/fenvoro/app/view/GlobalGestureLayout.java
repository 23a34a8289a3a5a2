package com.fenvoro.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.AppSettings;
import unnamed.ViewportTracker;

/**
 * Root layout that infers soft keyboard visibility from changes in its own height and reports them
 * through ViewportTracker.
 */
public class GlobalGestureLayout extends RelativeLayout {


    public GlobalGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        ViewportTracker tracker = ViewportTracker.getInstance();
        Activity activity = AppSettings.currentActivity;
        // Width-only changes are ignored.
        if (h != tracker.appHeight) {
            Point windowSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(windowSize);
            Rect visibleFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int statusBarHeight = visibleFrame.top;
            // Any pending notification is replaced when a new one is posted, so at most one is
            // queued.
            // The keyboard counts as shown while the view is shorter than the window, unless it grew by more than half
            if (statusBarHeight + h < windowSize.y && !((float) h / tracker.appHeight > 1.5)) {
                if (!tracker.keyboardShowed) {
                    tracker.keyboardShowed = true;
                    tracker.mHandler.removeCallbacks(tracker.keyboardStateNotifier);
                    tracker.mHandler.post(tracker.keyboardStateNotifier);
                }
            } else if (tracker.keyboardShowed) {
                tracker.keyboardShowed = false;
                tracker.mHandler.removeCallbacks(tracker.keyboardStateNotifier);
                tracker.mHandler.post(tracker.keyboardStateNotifier);
            }
            // This is stored after the comparison, so the ratio always uses the previous height.
            tracker.appHeight = h;
        }
    }


}
