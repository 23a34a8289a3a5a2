/*
 * Chosen by the widget factory when apiLevelBeyond11() is true; it adds no behaviour of its own.
 */
package com.fenvoro.lemon_java;

import android.content.Context;

public class BrowserFrameViewWidgetHoneyComb extends BrowserFrameViewWidget {

    public BrowserFrameViewWidgetHoneyComb(Context context, BrowserFrameView frame) {
        super(context, frame);
    }

}
