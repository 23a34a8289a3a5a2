/*
 * A plain View that draws by delegating to its BrowserFrameView and never consumes touch events.
 * The static factory picks the subclass on newer API levels.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class BrowserFrameViewWidget extends View {

    private BrowserFrameView frame;

    /**
     * Use this factory instead of the constructor, so the subclass is chosen by
     * apiLevelBeyond11().
     */
    public static BrowserFrameViewWidget create(Context context, BrowserFrameView frame) {
        if (LemonUtilities.apiLevelBeyond11()) {
            return new BrowserFrameViewWidgetHoneyComb(context, frame);
        } else {
            return new BrowserFrameViewWidget(context, frame);
        }
    }

    public BrowserFrameViewWidget(Context context, BrowserFrameView frame) {
        super(context);
        this.frame = frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frame.drawContent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch unconsumed, so the event passes back up to the parent
        // views.
        return false;
    }

}
