/*
 * Turns pointer hover-move events into native mouse-over calls, and tells the native view after
 * each hardware-accelerated draw. A hover on a child frame is shifted into its parent's
 * coordinates and passed up recursively until the main frame handles it. The main frame then sends
 * two coordinate pairs to the native side. The first is view pixels divided by device density. The
 * second is scroll plus position, divided by zoomFactor.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Canvas;
import android.view.InputDevice;
import android.view.MotionEvent;

public class BrowserFrameViewHoneyComb extends BrowserFrameView {
    public BrowserFrameViewHoneyComb(
            Context context,
            int frameId,
            int contentX, int contentY,
            int contentWidth, int contentHeight,
            int scrollX, int scrollY,
            boolean scrollXEnabled,
            boolean scrollYEnabled,
            boolean accelerated) {
        super(context, frameId,
                contentX, contentY, contentWidth, contentHeight, scrollX, scrollY,
                scrollXEnabled, scrollYEnabled, accelerated);
    }

    public boolean zoomToFitContent(int x, int y) {
        // A child frame shifts the point by its scaled rect origin minus the parent's scroll. For
        // example, a rect left of 50, x of 20 and parent scrollX of 30 gives 40. The parent must
        // also be a BrowserFrameViewHoneyComb, or the cast throws.
        if (isMainFrame == false) {
            // not main frame... try parent frame
            BrowserFrameViewHoneyComb pframe = (BrowserFrameViewHoneyComb) getParentFrame();
            if (pframe != null) {
                return pframe.zoomToFitContent(this.getScaledFrameRect().left + x - pframe.getScrollX(),
                                               this.getScaledFrameRect().top + y - pframe.getScrollY());
            } else {
                return false;
            }
        }

        float scale = LemonUtilities.getDeviceDensity();

        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer. For
        // example, with x 301 and density 2 the first value is 151. With scrollX 100, x 300 and
        // zoomFactor 2 the third value is 200.
        puffinView.nativeMouseOver((int) (x / scale + 0.5), (int) (y / scale + 0.5),
                    (int) ((getScrollX() + x) / zoomFactor + 0.5),
                    (int) ((getScrollY() + y) / zoomFactor +0.5));

        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only hover-move events from pointer-class sources are handled here; every other event
        // goes to the superclass.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                return zoomToFitContent((int)event.getX(), (int)event.getY());
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The native hook runs only on accelerated canvases and only after the base class has
        // drawn.
        if (canvas.isHardwareAccelerated() && puffinView != null) {
            puffinView.getComPuffinView().onHardwareAcceleratedDraw();
        }
    }
}
