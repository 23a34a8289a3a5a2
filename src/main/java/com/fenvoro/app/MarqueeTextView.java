/*
 * Provides a TextView that always reports itself focused. TextView's marquee ellipsizing depends
 * on focus, so the text can scroll without the view actually holding focus.
 */
package com.fenvoro.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(final Context context) {
        super(context);
    }

    public MarqueeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
