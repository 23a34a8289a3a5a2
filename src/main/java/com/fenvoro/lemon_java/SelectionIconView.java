/*
 * Shows the selection menu after a touch and lets the icon be dragged inside a FrameLayout parent,
 * asking the browser frame to update its selection icons after each step.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SelectionIconView extends ImageView {
    private BrowserFrameView browserFrame;
    private boolean dragging;
    private float downX;
    private float downY;

    public SelectionIconView(Context context, BrowserFrameView browserFrame) {
        super(context);
        this.browserFrame = browserFrame;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed.
        switch(event.getAction()) {
            // Records the touch point in view coordinates and enables dragging.
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.dragging = true;
                break;
            // Any release shows the menu, including a tap without movement.
            case MotionEvent.ACTION_UP:
                this.browserFrame.showSelectionMenu();
                this.dragging = false;
                break;
            // Shifts the margins by the distance from the down point. Because the view itself
            // moves, a press at x 10 moved to x 25 adds 15, and once laid out the finger reads
            // near x 10 again. The parent must use FrameLayout params, or the cast fails.
            case MotionEvent.ACTION_MOVE:
                if(this.dragging) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
                    params.leftMargin = (int)(params.leftMargin + (event.getX() - this.downX));
                    params.topMargin = (int)(params.topMargin + (event.getY() - this.downY));
                    this.setLayoutParams(params);
                    this.browserFrame.updateSelectionIcons();
                }
                break;
            default:
                break;
        }

        return true;
    }
}
