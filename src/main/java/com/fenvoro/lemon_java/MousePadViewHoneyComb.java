/*
 * Consumes hover enter, move and exit events from pointer-class sources such as a mouse, so they
 * go no further; every other generic motion event gets the default handling.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;

public class MousePadViewHoneyComb extends MousePadView {

    public MousePadViewHoneyComb(Context context, PuffinView puffinView) {
        super(context, puffinView);
    }

    // Hover events from pointer devices are consumed here
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // getSource is a bit set, so this test matches any source in the pointer class.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    return true;
            }
        }

        return super.onGenericMotionEvent(event);
    }
}
