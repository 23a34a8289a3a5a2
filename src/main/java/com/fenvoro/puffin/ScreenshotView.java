/*
 * Inflates the share_screenshot_view layout into itself and adds no behavior of its own.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class ScreenshotView extends LinearLayout {
    public ScreenshotView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.share_screenshot_view, this);
    }
}
