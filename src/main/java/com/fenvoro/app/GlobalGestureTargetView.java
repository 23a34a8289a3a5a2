/*
 * A plain FrameLayout whose setGestureStartPoint accepts a point and does nothing with it.
 */
package com.fenvoro.app;

import android.content.Context;
import android.widget.FrameLayout;

public class GlobalGestureTargetView extends FrameLayout {
    public GlobalGestureTargetView(Context context) {
        super(context);
    }

    public void setGestureStartPoint(float x, float y) {
    }
}
