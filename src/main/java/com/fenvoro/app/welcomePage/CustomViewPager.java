/*
 * ViewPager that ignores swiping until setFlingEnabled(true) is called. While the flag is false,
 * both touch hooks return false without calling the superclass, so drags neither move pages nor
 * get intercepted from children. setCurrentItem still changes pages from code.
 */
package com.fenvoro.app.welcomePage;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean flingEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.flingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.flingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }
}
